// STAND-IN for the Google Mobile Ads SDK (com.google.android.gms.ads), written for this project.
// Why: the real SDK is not served by the registries reachable here and needs Google Play services,
// which the host (Robolectric) does not have. Only the members the program calls exist.
// Behaviour: ads never fill; every load ends in onAdFailedToLoad, posted on the main looper.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/** Told how an interstitial load ended. */
public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
