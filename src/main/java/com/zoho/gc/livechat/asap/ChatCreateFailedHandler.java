/*
 * Marks a failed chat session start: any error posts SESSION_CREATE_FAILED to the view model's
 * session-info LiveData, and the exception is ignored.
 */
package com.zoho.gc.livechat.asap;

import com.zoho.gc.livechat.network.ErrorCallback;
import com.zoho.gc.livechat.util.ZDGCSessionInfo;

public final class ChatCreateFailedHandler implements ErrorCallback {

    public final ChatViewModel viewModel;

    public ChatCreateFailedHandler(ChatViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void onError(Exception it) {
        (viewModel).getSessionInfoLiveData().postValue(ZDGCSessionInfo.SESSION_CREATE_FAILED);
    }
}
