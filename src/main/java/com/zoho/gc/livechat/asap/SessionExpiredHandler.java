/*
 * Handles errors while a session is in use: an HTTP 403 posts SESSION_EXPIRED to the session-info
 * LiveData, and every error then calls observeLastMessage.
 */
package com.zoho.gc.livechat.asap;

import com.zoho.gc.livechat.network.ErrorCallback;
import com.zoho.gc.livechat.network.HttpException;
import com.zoho.gc.livechat.util.ZDGCSessionInfo;

public final class SessionExpiredHandler implements ErrorCallback {
    public final ChatViewModel viewModel;

    public SessionExpiredHandler(ChatViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void onError(Exception it) {
        // For example, a 403 posts the expiry before observing, while a 500 or a non-HTTP
        // exception only observes.
        if (it instanceof HttpException && ((HttpException) it).getResponse().code() == 403) {
            (viewModel).getSessionInfoLiveData().postValue(ZDGCSessionInfo.SESSION_EXPIRED);
        }
        (viewModel).observeLastMessage();
    }
}
