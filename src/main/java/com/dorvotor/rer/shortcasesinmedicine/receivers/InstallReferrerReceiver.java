/*
 * Handles an incoming broadcast by reading the "referrer" string extra from its intent, which is
 * null when that extra is absent.
 */
package com.dorvotor.rer.shortcasesinmedicine.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
    }
}
