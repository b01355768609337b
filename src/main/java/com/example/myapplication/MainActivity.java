/*
 * Shows incoming caller numbers in a log view once READ_PHONE_STATE is held. Both the immediate
 * grant check and the later permission result lead to registerPhoneStateReceiver, which registers
 * a receiver with this activity as listener and starts PhoneStateService. Reported numbers come
 * back through onCallerNumberReceived, and onDestroy unregisters the receiver only if registration
 * happened.
 */
package com.example.myapplication;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class MainActivity extends AppCompatActivity implements PhoneStateReceiver.CallerNumberListener {
    /**
     * Request code matched in onRequestPermissionsResult, so only this request's result triggers
     * registration.
     */
    private static final int PERMISSION_REQUEST_READ_PHONE_STATE = 1;
        /**
         * Stays null until permission is granted, which is how onDestroy knows whether there is
         * anything to unregister.
         */
        private PhoneStateReceiver phoneStateReceiver;
        private TextView callerNumberTextView; // Declare the TextView

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);

            // Initialize the TextView using findViewById
            callerNumberTextView = findViewById(R.id.logs);

            // Request READ_PHONE_STATE permission if not granted
            requestPhoneStatePermission();
        }


        /**
         * The check comes first because requestPermissions shows a dialog whose answer arrives
         * later in onRequestPermissionsResult, not here.
         */
        private void requestPhoneStatePermission() {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request the permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        PERMISSION_REQUEST_READ_PHONE_STATE);
            } else {
                // Permission has already been granted
                registerPhoneStateReceiver();
            }
        }

    private void startPhoneStateService() {
        Intent serviceIntent = new Intent(this, PhoneStateService.class);
        startService(serviceIntent);
    }
    /**
     * Registers the activity-scoped receiver and starts the service, which registers its own
     * receiver for the same broadcast.
     */
    private void registerPhoneStateReceiver() {
        phoneStateReceiver = new PhoneStateReceiver(this);
        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(phoneStateReceiver, filter);
        startPhoneStateService();
    }

    /**
     * Appends to the current text, so output accumulates: with an empty view and number 123 the
     * view holds a newline then " Caller: 123".
     */
    @Override
    public void onCallerNumberReceived(String callerNumber) {
        // Append the incoming caller information to the log view
        String updatedText = callerNumberTextView.getText().toString() + "\n Caller: " + callerNumber;
        callerNumberTextView.setText(updatedText);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_READ_PHONE_STATE) {
            // An empty grantResults array means the request was interrupted; a denial leaves the
            // receiver unregistered and the service unstarted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
                registerPhoneStateReceiver();
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Unregister the receiver when the activity is destroyed
        if (phoneStateReceiver != null) {
            unregisterReceiver(phoneStateReceiver);
        }
        super.onDestroy();
    }
}
