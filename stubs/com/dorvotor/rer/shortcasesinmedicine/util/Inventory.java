// STAND-IN for the in-app billing helper (IabHelper and its companions), written for this project
// from the program's calls. Why: the helper talks to Google Play's billing service, which does not
// exist on the host (Robolectric) or on a device without the Play Store, and its files were not in
// the repository. Only the members the program calls exist.
// Behaviour (never paid): setup succeeds, no purchase is ever owned, a purchase flow ends unpaid.
package com.dorvotor.rer.shortcasesinmedicine.util;

/** What the account owns. Here: nothing. */
public class Inventory {
    public Inventory() {
    }

    /** The purchase of the given item, or null when it is not owned (always, here). */
    public Purchase getPurchase(String sku) {
        return null;
    }
}
