// STAND-IN for the in-app billing helper (IabHelper and its companions), written for this project
// from the program's calls. Why: the helper talks to Google Play's billing service, which does not
// exist on the host (Robolectric) or on a device without the Play Store, and its files were not in
// the repository. Only the members the program calls exist.
// Behaviour (never paid): setup succeeds, a purchase flow ends unpaid.
package com.dorvotor.rer.shortcasesinmedicine.util;

/** An owned item. The stand-in never makes one; test code may, to stand for a paid account. */
public class Purchase {
    private final String developerPayload;

    public Purchase(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
