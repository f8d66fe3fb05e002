// Stand-in for the help-desk SDK's chat starter hook (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.common.utils;

import android.app.Activity;
import android.content.Context;

/** Starts the portal chat from the home and menu screens. */
public interface ZDPortalStartChatInterface {
    void startChat(Activity activity);

    /** Whether the chat is open now (business hours). */
    boolean isChatAllowedInBusinessHours(Context context);
}
