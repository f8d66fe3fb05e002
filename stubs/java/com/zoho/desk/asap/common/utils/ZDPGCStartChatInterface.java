// Stand-in for the help-desk SDK's bot-chat starter hook (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.common.utils;

import android.app.Activity;

/** Starts the bot chat from the home and menu screens. */
public interface ZDPGCStartChatInterface {
    void startChat(Activity activity);
}
