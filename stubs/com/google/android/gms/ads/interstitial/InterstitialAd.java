// STAND-IN for the Google Mobile Ads SDK (com.google.android.gms.ads), written for this project.
// Why: the real SDK is not served by the registries reachable here and needs Google Play services,
// which the host (Robolectric) does not have. Only the members the program calls exist.
// Behaviour: ads never fill; every load ends in onAdFailedToLoad, posted on the main looper.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

/** A full-screen ad; its loads never fill, so none is ever shown. */
public abstract class InterstitialAd {

    public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
            }
        });
    }

    public abstract void show(Activity activity);
}
