// STAND-IN for the in-app billing helper (IabHelper and its companions), written for this project
// from the program's calls. Why: the helper talks to Google Play's billing service, which does not
// exist on the host (Robolectric) or on a device without the Play Store, and its files were not in
// the repository. Only the members the program calls exist.
// Behaviour (never paid): setup succeeds, a purchase flow ends unpaid.
package com.dorvotor.rer.shortcasesinmedicine.util;

/** The outcome of a billing operation: a response code (0 is success) and a message. */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
