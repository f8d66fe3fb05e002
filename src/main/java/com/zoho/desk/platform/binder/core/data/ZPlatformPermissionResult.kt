/*
 * Holds one permission's outcome: whether it was granted and whether to show a rationale, which
 * defaults to false.
 */
package com.zoho.desk.platform.binder.core.data

data class ZPlatformPermissionResult(
    var permission: String,
    var permissionGranted: Boolean,
    var showRequestPermissionRationale: Boolean = false
)
