package com.quanevo.analytics

/**
 * Settings the app hands to AnalyticsWrapper.init: debug mode, the store the build is for and
 * the AppsFlyer developer key.
 */
class AnalyticsConfig {
    var DEBUG: Boolean = false
    var STORE_PLATFORM: String = ""
    var APPSFLYER_KEY: String = ""
}
