/*
 * Supplies the chat's token hook. A qualifying signed-in portal user gets a token fetched
 * asynchronously through TokenCallbackImpl; anyone else goes as guest.
 */
package com.zoho.desk.asap.livechat.util

import android.content.Context
import com.zoho.desk.asap.api.ZohoDeskPortalSDK
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl
import com.zoho.gc.gc_base.ZDChatCallback

class SignInTokenHook(val context: Context): ZDChatCallback.ZDHook<ZDChatCallback.ZDTokenHook> {
    override fun invoke(hooks: ZDChatCallback.ZDTokenHook) {
        // Both checks must hold. A signed-in user for whom isLoggedInAfterScopeEnhanced is false
        // still goes as guest.
        if((ZohoDeskPortalSDK.getInstance(context).isUserSignedIn) && ZohoDeskAPIImpl.getInstance().isLoggedInAfterScopeEnhanced) {
            ZohoDeskAPIImpl.getInstance().getToken(TokenCallbackImpl(hooks))
        } else {
            hooks.goAsGuest()
        }
    }
}
