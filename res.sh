# The resource step, run by mvn: unpacks the AARs copied to target/aar, puts their classes in
# target/classes, compiles src/main/res with their resources against Debian's framework-res.apk
# into the package that Robolectric loads, and compiles the libraries' R classes.
set -e
cd target
rm -rf r
mkdir -p r classes/com/android/tools
for a in aar/*.aar; do
  d=${a%.aar}
  rm -rf $d
  unzip -q $a -d $d
  unzip -qo $d/classes.jar -d classes
  if [ -d $d/res ]; then
    s="$s -S $d/res"
    # Debian's aapt rejects <id name="..."/>.
    sed -i 's|<id name=\("[^"]*"\)/>|<item type="id" name=\1/>|' $d/res/values/values.xml 2>/dev/null || true
  fi
  p="$p:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
# --custom-package keeps aapt from writing com.example.myapplication.R beside the committed one.
aapt package -m -f --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $s \
  -I /usr/share/android-framework-res/framework-res.apk -F app.ap_ -J r \
  --custom-package androidx.appcompat --extra-packages ${p#:}
javac -nowarn -d classes $(find r -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.example.myapplication\n' \
  $PWD/app.ap_ $PWD/../src/main/AndroidManifest.xml > classes/com/android/tools/test_config.properties
