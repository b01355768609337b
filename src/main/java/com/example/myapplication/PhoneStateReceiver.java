/*
 * Filters phone state broadcasts down to ringing calls that carry a number, and passes that number
 * to the listener given at construction. Any other state, and a ringing call without a number, is
 * dropped silently.
 */
package com.example.myapplication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Hands the number of each ringing call to its listener.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    public interface CallerNumberListener {
        void onCallerNumberReceived(String callerNumber);
    }

    private final CallerNumberListener listener;

    public PhoneStateReceiver(CallerNumberListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String callerNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        // Calling equals on the constant also covers a broadcast with no state extra, since a null
        // state simply fails the check.
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) && callerNumber != null) {
            listener.onCallerNumberReceived(callerNumber);
        }
    }
}
