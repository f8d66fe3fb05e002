/*
 * Flags a message as failed to send. On any error it renders the TAP_TO_RESEND label and
 * dispatches an onError event for the stored message id in the current session.
 */
package com.zoho.gc.livechat.asap;

import com.zoho.desk.conversation.util.ZDResourceUtil;
import com.zoho.gc.livechat.network.ErrorCallback;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class MessageResendErrorHandler implements ErrorCallback {

    public final String messageId;

    public final ChatViewModel viewModel;

    public MessageResendErrorHandler(ChatViewModel viewModel, String messageId) {
        this.viewModel = viewModel;
        this.messageId = messageId;
    }

    @Override
    public final void onError(Exception it) {
        String errorMessage = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.TAP_TO_RESEND);
        // ChatResendErrorHandler reads the id from a Chat; here the caller passes the id in
        // directly. The label is again keyed errorMessage.
        HashMap<String, Object> data = MapsKt.hashMapOf(
                new Pair<>("errorMessage", errorMessage));
        (viewModel).dispatchEvent(((ChatViewModel)viewModel).getSessionId(), messageId, "onError", data);
    }
}
