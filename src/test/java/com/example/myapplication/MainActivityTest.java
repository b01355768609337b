/*
 * Robolectric tests drive MainActivity through launch, the phone-state permission request,
 * simulated call broadcasts and destruction, then read the text of its log view. The helpers share
 * the one application instance. launch resolves the activity the way a launcher would, and call
 * delivers a broadcast and runs the main looper so receivers finish before any assertion. A final
 * test starts PhoneStateService from the intent the activity sent and checks what the service
 * writes to the Android log.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The same array is granted up front and passed as the permissions argument of
     * onRequestPermissionsResult.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};
    private final Application app = RuntimeEnvironment.getApplication();

    /** Launches the app as Android's launcher does. */
    private ActivityController<MainActivity> launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // This fails if the manifest's launcher entry points at some other activity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private ActivityController<MainActivity> launchWithPermission() {
        // Granting before launch lets the activity skip asking, which the test at the assertNull
        // call confirms.
        shadowOf(app).grantPermissions(PERMISSIONS);
        return launch();
    }

    private static TextView logs(ActivityController<MainActivity> controller) {
        return controller.get().findViewById(R.id.logs);
    }

    /** Sends a phone state broadcast the way the system does. */
    private void call(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Broadcasts are handed to receivers on the main looper, so without idling it the log
        // would still be unchanged when checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensTheEmptyLogViewInTheAppTheme() {
        ActivityController<MainActivity> controller = launch();
        assertTrue(logs(controller).isShown());
        assertEquals("", logs(controller).getText().toString());
        assertEquals("My Application", controller.get().getSupportActionBar().getTitle());
    }

    @Test
    public void requestsThePermissionAndListensOnceItIsGranted() {
        ActivityController<MainActivity> controller = launch();
        PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);

        // This simulates the user accepting the dialog, and listening is expected to begin only
        // after this callback.
        controller.get().onRequestPermissionsResult(request.requestCode, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED});
        call(TelephonyManager.EXTRA_STATE_RINGING, "123");
        // Each number is appended with a leading newline and a " Caller: " prefix, so an empty log
        // becomes "\n Caller: 123".
        assertEquals("\n Caller: 123", logs(controller).getText().toString());
    }

    @Test
    public void doesNotListenAfterADenialOrAnInterruptedRequest() {
        // The empty results array stands for a request interrupted before the user answered, and
        // both cases must leave the log empty.
        for (int[] results : new int[][]{{PackageManager.PERMISSION_DENIED}, {}}) {
            ActivityController<MainActivity> controller = launch();
            int requestCode = shadowOf(controller.get()).getLastRequestedPermission().requestCode;
            controller.get().onRequestPermissionsResult(requestCode, PERMISSIONS, results);
            call(TelephonyManager.EXTRA_STATE_RINGING, "123");
            assertEquals("", logs(controller).getText().toString());
            // Destroying each activity keeps its receiver from catching the next pass's broadcast.
            controller.destroy();
        }
    }

    @Test
    public void appendsEachRingingCallersNumberToTheLog() {
        ActivityController<MainActivity> controller = launchWithPermission();
        assertNull(shadowOf(controller.get()).getLastRequestedPermission());
        // Seeding text shows that numbers are appended to the log rather than replacing it.
        logs(controller).setText("A");

        call(TelephonyManager.EXTRA_STATE_RINGING, "123");
        // The idle broadcast and the ringing one without a number are both filtered out, so only
        // 123 and 456 reach the log.
        call(TelephonyManager.EXTRA_STATE_IDLE, "123");
        call(TelephonyManager.EXTRA_STATE_RINGING, null);
        call(TelephonyManager.EXTRA_STATE_RINGING, "456");
        assertEquals("A\n Caller: 123\n Caller: 456", logs(controller).getText().toString());
    }

    @Test
    public void stopsListeningWhenDestroyed() {
        ActivityController<MainActivity> controller = launchWithPermission();
        controller.destroy();
        call(TelephonyManager.EXTRA_STATE_RINGING, "123");
        assertEquals("", logs(controller).getText().toString());
    }

    @Test
    public void startsTheServiceThatLogsCallersInTheBackground() {
        launchWithPermission();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PhoneStateService.class.getName(), started.getComponent().getClassName());

        ServiceController<PhoneStateService> service = Robolectric.buildService(PhoneStateService.class, started).create();
        // START_STICKY asks the system to recreate the service if it is killed, and a null binder
        // means it cannot be bound.
        assertEquals(Service.START_STICKY, service.get().onStartCommand(started, 0, 1));
        assertNull(service.get().onBind(started));
        call(TelephonyManager.EXTRA_STATE_RINGING, "123");
        service.destroy();
        // Once the service is destroyed this broadcast must not be logged, which leaves exactly
        // one entry.
        call(TelephonyManager.EXTRA_STATE_RINGING, "456");

        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("PhoneStateService");
        assertEquals(1, logged.size());
        assertEquals("Caller number received: 123", logged.get(0).msg);
    }
}
