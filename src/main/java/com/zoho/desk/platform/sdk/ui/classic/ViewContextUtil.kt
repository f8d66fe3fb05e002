/*
 * Supplies the Android context to use for a group view.
 */
package com.zoho.desk.platform.sdk.ui.classic

import android.content.Context
import android.view.ViewGroup
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto

object ViewContextUtil {
    @JvmStatic
    fun getGroupContext(item: ZPlatformUIProto.ZPItem, itemName: String?, group: ViewGroup, groupName: String?, key: String, keyName: String?, function: Function1<String?, ZPlatformViewData?>, functionName: String?, contextName: String?): Context {
        // The result depends on group alone. Any item, key or function passed with the same group
        // gives that group's own context.
        val context: Context = group.context
        return context
    }
}
