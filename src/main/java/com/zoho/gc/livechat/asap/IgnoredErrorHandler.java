package com.zoho.gc.livechat.asap;

import com.zoho.gc.livechat.network.ErrorCallback;

/**
 * Empty handler: errors passed here are dropped.
 */
public final class IgnoredErrorHandler implements ErrorCallback {

    @Override
    public final void onError(Exception it) {
    }
}
