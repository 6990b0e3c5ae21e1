// STAND-IN for the in-app billing helper (IabHelper and its companions), written for this project
// from the program's calls. Why: the helper talks to Google Play's billing service, which does not
// exist on the host (Robolectric) or on a device without the Play Store, and its files were not in
// the repository. Only the members the program calls exist.
// Behaviour (never paid): setup succeeds, no purchase is ever owned, a purchase flow ends unpaid.
package com.dorvotor.rer.shortcasesinmedicine.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the store's "purchases updated" broadcast (the caller registers it for
 * com.android.vending.billing.PURCHASES_UPDATED) and tells its listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    /** Told when the purchases may have changed. */
    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener listener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.receivedBroadcast();
        }
    }
}
