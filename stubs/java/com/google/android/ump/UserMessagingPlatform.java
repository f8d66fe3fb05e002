// Stand-in for Google's User Messaging Platform (UMP), which no registry here serves: the consent form is
// "shown" (counted) while consent is required, and the status becomes OBTAINED only once consent was given.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return ConsentInformation.INSTANCE;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        ConsentInformation info = ConsentInformation.INSTANCE;
        if (info.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            info.formsShown++;
            info.requestConsentInfoUpdate(activity, null, () -> { }, error -> { });
        }
        listener.onConsentFormDismissed(null);
    }
}
