// STAND-IN for the in-app billing helper (IabHelper and its companions), written for this project
// from the program's calls. Why: the helper talks to Google Play's billing service, which does not
// exist on the host (Robolectric) or on a device without the Play Store, and its files were not in
// the repository. Only the members the program calls exist.
// Behaviour (never paid): setup succeeds, a purchase flow ends unpaid.
package com.dorvotor.rer.shortcasesinmedicine.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Billing helper. Every result is posted on the main looper, never given inside the call.
 * After disposeWhenFinished() results not yet given are dropped.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

    /** Thrown when another operation is still running. The stand-in never runs two at once. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean disposed;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Setup always succeeds; isSetupDone() is true from when the listener is told. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                setupDone = true;
                if (listener != null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
                            "Setup successful."));
                }
            }
        });
    }

    public boolean isSetupDone() {
        return setupDone && !disposed;
    }

    /**
     * Ends unpaid: no store screen is shown (the product asked for is logged); the listener gets a failure
     * (BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE) and a null Purchase.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        Log.d(TAG, "Purchase flow for " + sku + ": there is no billing service here.");
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onIabPurchaseFinished(new IabResult(
                            BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE,
                            "Item unavailable: there is no billing service here."), null);
                }
            }
        });
    }

    /** No store screen is ever started, so no activity result is the helper's: false. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Marks the running operation as ended. Nothing runs long enough here to need it. */
    public void flagEndAsync() {
    }

    public void disposeWhenFinished() {
        disposed = true;
    }

    private void post(final Runnable result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    result.run();
                }
            }
        });
    }
}
