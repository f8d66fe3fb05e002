/*
 * Tests whether a native action's key equals the key given at construction, and is passed to find
 * to pick the first match.
 */
package com.zoho.desk.platform.sdk.navigation

import com.zoho.desk.platform.proto.ZPlatformUIProto

class NavigationKeyMatcher(private val nativeActionKey: String) :
    Function1<ZPlatformUIProto.ZPNativeAction, Boolean> {
    override fun invoke(action: ZPlatformUIProto.ZPNativeAction): Boolean =
        action.nativeActionKey == nativeActionKey
}
