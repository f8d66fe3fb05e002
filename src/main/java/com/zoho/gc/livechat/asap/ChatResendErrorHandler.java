/*
 * Marks one chat message as failed. On any error it renders the TAP_TO_RESEND resource label and
 * dispatches an onError event for that Chat's message id in the current session.
 */
package com.zoho.gc.livechat.asap;

import com.zoho.desk.conversation.pojo.Chat;
import com.zoho.desk.conversation.util.ZDResourceUtil;
import com.zoho.gc.livechat.network.ErrorCallback;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class ChatResendErrorHandler implements ErrorCallback {
    public final Chat chat;

    public final ChatViewModel viewModel;

    public ChatResendErrorHandler(ChatViewModel viewModel, Chat chat) {
        this.viewModel = viewModel;
        this.chat = chat;
    }

    @Override
    public final void onError(Exception it) {
        String errorMessage = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.TAP_TO_RESEND);
        // The rendered label is passed in a one-entry map under the key errorMessage.
        HashMap<String, Object> data = MapsKt.hashMapOf(new Pair<>("errorMessage", errorMessage));
        (viewModel).dispatchEvent(((ChatViewModel)viewModel).getSessionId(), (chat).getMessageId(), "onError", data);
    }
}
