// STAND-IN for the in-app billing helper (IabHelper and its companions), written for this project
// from the program's calls. Why: the helper talks to Google Play's billing service, which does not
// exist on the host (Robolectric) or on a device without the Play Store, and its files were not in
// the repository. Only the members the program calls exist.
// Behaviour (never paid): setup succeeds, no purchase is ever owned, a purchase flow ends unpaid.
package com.dorvotor.rer.shortcasesinmedicine.util;

/** An owned item. The stand-in never makes one; test code may, to stand for a paid account. */
public class Purchase {
    private final String sku;
    private final String orderId;
    private final String packageName;
    private final String token;
    private final String developerPayload;
    private final String signature;

    public Purchase(String sku, String orderId, String packageName, String token,
                    String developerPayload, String signature) {
        this.sku = sku;
        this.orderId = orderId;
        this.packageName = packageName;
        this.token = token;
        this.developerPayload = developerPayload;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getSignature() {
        return signature;
    }
}
