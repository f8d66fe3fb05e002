/*
 * Gives default back-press and permission-result hooks that do nothing or return null, so
 * implementers override only the hooks they need.
 */
package com.zoho.desk.platform.binder.core

import android.os.Bundle

import com.zoho.desk.platform.binder.core.data.ZPlatformPermissionResult

interface ZPlatformInitialiseDataBridge {
    fun onBackPressed(): Pair<Boolean, Pair<String, Bundle>?>? {
        return null
    }
    fun onCheckPermissionsResult(permissionsResult: List<ZPlatformPermissionResult>) {
    }
    fun onRequestPermissionsResult(permissionsResult: List<ZPlatformPermissionResult>) {
    }
}
