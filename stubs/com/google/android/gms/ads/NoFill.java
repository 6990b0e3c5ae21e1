// STAND-IN for the Google Mobile Ads SDK (com.google.android.gms.ads), written for this project.
// Why: the real SDK is not served by the registries reachable here and needs Google Play services,
// which the host (Robolectric) does not have. Only the members the program calls exist.
// Behaviour: ads never fill; every load ends in onAdFailedToLoad, posted on the main looper.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Stand-in helper (not in the real SDK): posts the "no fill" failure to a listener. */
final class NoFill {
    /** The code the real service uses for "no fill". */
    static final int ERROR_CODE_NO_FILL = 3;

    private NoFill() {
    }

    /** Posts, never calls at once: a load started inside a RecyclerView bind must not call back there. */
    static void post(final AdListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No fill.",
                        "com.google.android.gms.ads"));
            }
        });
    }
}
