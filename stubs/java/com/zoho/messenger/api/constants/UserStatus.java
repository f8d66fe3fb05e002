// Stand-in for the messenger library's presence status (not served by any registry).
package com.zoho.messenger.api.constants;

public enum UserStatus {
    ONLINE, OFFLINE
}
