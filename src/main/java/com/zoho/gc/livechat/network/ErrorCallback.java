/*
 * Receives an Exception; ApiResponseCallback forwards its onError calls here.
 */
package com.zoho.gc.livechat.network;

public interface ErrorCallback {
    public void onError(Exception e);
}
