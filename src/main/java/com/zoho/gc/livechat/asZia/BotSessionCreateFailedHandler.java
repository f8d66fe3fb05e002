/*
 * Signals a failed bot session start: on any error it posts SESSION_CREATE_FAILED to the Zia view
 * model's session-info LiveData and ignores the exception.
 */
package com.zoho.gc.livechat.asZia;

import com.zoho.gc.livechat.network.ErrorCallback;
import com.zoho.gc.livechat.util.ZDGCSessionInfo;

public final class BotSessionCreateFailedHandler implements ErrorCallback {

    public final ZiaChatViewModel viewModel;

    public BotSessionCreateFailedHandler(ZiaChatViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void onError(Exception it) {
        (viewModel).getSessionInfoLiveData().postValue(ZDGCSessionInfo.SESSION_CREATE_FAILED);
    }
}
