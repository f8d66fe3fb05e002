// Stand-in for the AppsFlyer purchase connector (not served by any registry here): the stores it can observe.
package com.appsflyer.api

enum class Store {
    GOOGLE
}
