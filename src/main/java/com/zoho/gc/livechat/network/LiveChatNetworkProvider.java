/*
 * Subclass of ZohoNetworkProvider that declares no members and inherits everything unchanged.
 */
package com.zoho.gc.livechat.network;

import com.zoho.gc.gc_base.ZohoNetworkProvider;

public final class LiveChatNetworkProvider extends ZohoNetworkProvider {
}
