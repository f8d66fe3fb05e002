// Stand-in for the AppsFlyer ad revenue connector (not served by any registry here): mediation networks.
package com.appsflyer.adrevenue.adnetworks.generic

enum class MediationNetwork(val value: String) {
    applovinmax("applovin_max_sdk")
}
