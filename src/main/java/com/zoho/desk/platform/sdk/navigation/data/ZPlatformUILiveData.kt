/*
 * Holds a value for one UI item with its record id, listener and post callback; two instances are
 * equal whenever their keys match, whatever their other fields hold.
 */
package com.zoho.desk.platform.sdk.navigation.data

import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

data class ZPlatformUILiveData(
    var data: Any? = null,
    val key: String,
    var recordId: String? = null,
    var componentListener: ZPlatformComponentListener? = null,
    var postValue: ((ZPlatformViewData) -> Unit)? = null,
) {
    override fun equals(other: Any?): Boolean {
        return (other as? ZPlatformUILiveData)?.key == key
    }

    /**
     * Hashes the key alone to match equals, so changing the mutable fields never moves an instance
     * within a hash set.
     */
    override fun hashCode(): Int {
        return key.hashCode()
    }
}
