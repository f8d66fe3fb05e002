/*
 * Enum of three session failures: expired, creation failed, initialization failed.
 */
package com.zoho.gc.livechat.util

enum class ZDGCSessionInfo {
    SESSION_EXPIRED, SESSION_CREATE_FAILED, SESSION_INIT_FAILED
}
