/*
 * Turns a key into view data by wrapping it in ZPlatformViewData and passing that through mapper.
 */
package com.zoho.desk.platform.sdk.ui.classic

import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

internal class ViewDataMapper(val mapper: (ZPlatformViewData) -> ZPlatformViewData) : (String) -> ZPlatformViewData {

    override fun invoke(key: String): ZPlatformViewData = mapper(ZPlatformViewData(key))
}
