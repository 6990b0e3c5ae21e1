// STAND-IN for the Google Mobile Ads SDK (com.google.android.gms.ads), written for this project.
// Why: the real SDK is not served by the registries reachable here and needs Google Play services,
// which the host (Robolectric) does not have. Only the members the program calls exist.
// Behaviour: ads never fill; every load ends in onAdFailedToLoad, posted on the main looper.
package com.google.android.gms.ads;

/** Why an ad did not load: a code, a message and the domain that gave them. */
public class LoadAdError {
    private final int code;
    private final String message;
    private final String domain;

    public LoadAdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + ", domain=" + domain + "}";
    }
}
