// STAND-IN for the Google Mobile Ads SDK (com.google.android.gms.ads), written for this project.
// Why: the real SDK is not served by the registries reachable here and needs Google Play services,
// which the host (Robolectric) does not have. Only the members the program calls exist.
// Behaviour: ads never fill; every load ends in onAdFailedToLoad, posted on the main looper.
package com.google.android.gms.ads;

/** An ad request. Carries nothing: the stand-in never asks anyone for an ad. */
public class AdRequest {
    AdRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
