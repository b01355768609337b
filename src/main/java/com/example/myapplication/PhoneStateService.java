/*
 * Keeps a phone state receiver registered for as long as this started service lives, independent
 * of any activity, and writes each caller number to the debug log. Registration is in onCreate and
 * undone in onDestroy, so repeated start requests don't register again.
 */
package com.example.myapplication;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneStateService extends Service {

public PhoneStateReceiver phoneStateReceiver;
    @Override
    public void onCreate() {
        // Register PhoneStateReceiver
        super.onCreate();
        // The anonymous listener only logs; no number is passed back to the activity.
        phoneStateReceiver = new PhoneStateReceiver(new PhoneStateReceiver.CallerNumberListener() {
            @Override
            public void onCallerNumberReceived(String callerNumber) {
                Log.d("PhoneStateService", "Caller number received: " + callerNumber);
            }
        });
        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(phoneStateReceiver, filter);
    }

    /**
     * Does no per-start work; setup happens once in onCreate.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Return START_STICKY to ensure the service restarts if terminated
        return START_STICKY;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister PhoneStateReceiver
        if (phoneStateReceiver != null) {
            unregisterReceiver(phoneStateReceiver);
        }
    }

    /**
     * Returning null makes this a started-only service that clients cannot bind to.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported
        return null;
    }
}
