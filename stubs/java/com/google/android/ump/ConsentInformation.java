// Stand-in for Google's User Messaging Platform (UMP), which no registry here serves. The player's consent
// status: REQUIRED (asked, not given) after an update, until a consent is recorded with giveConsent, which only
// a test calls; the stand-in shows no form.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
    public static class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    static final ConsentInformation INSTANCE = new ConsentInformation();

    private int status = ConsentStatus.UNKNOWN;
    private boolean consentGiven = false;
    int formsShown = 0;

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        status = consentGiven ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public int getConsentStatus() {
        return status;
    }

    public boolean canRequestAds() {
        return status == ConsentStatus.OBTAINED || status == ConsentStatus.NOT_REQUIRED;
    }

    /** The player gives consent; only a test calls this. */
    public void giveConsent() {
        consentGiven = true;
    }

    /** How often a consent form was asked for. */
    public int getFormsShown() {
        return formsShown;
    }

    public void reset() {
        status = ConsentStatus.UNKNOWN;
        consentGiven = false;
        formsShown = 0;
    }
}
