/*
 * An error callback that takes no action for any exception it receives.
 */
package com.zoho.gc.livechat.asap;

import com.zoho.gc.livechat.network.ErrorCallback;

public final class SilentErrorHandler implements ErrorCallback {

    @Override
    public final void onError(Exception exception) {
        //no OP
    }
}
