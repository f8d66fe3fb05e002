/*
 * Reports a failed session creation to its observers: on any error it posts SESSION_CREATE_FAILED
 * to the view model's session-info LiveData and ignores the exception itself.
 */
package com.zoho.gc.livechat.asService;

import com.zoho.gc.livechat.network.ErrorCallback;
import com.zoho.gc.livechat.util.ZDGCSessionInfo;

public final class SessionCreateFailedHandler implements ErrorCallback {

    public final LiveChatViewModel viewModel;

    public SessionCreateFailedHandler(LiveChatViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void onError(Exception it) {
        (viewModel).getSessionInfoLiveData().postValue(ZDGCSessionInfo.SESSION_CREATE_FAILED);
    }
}
