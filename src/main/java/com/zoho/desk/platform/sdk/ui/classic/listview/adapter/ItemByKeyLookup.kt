package com.zoho.desk.platform.sdk.ui.classic.listview.adapter

import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

/** Resolves a key against the row's collected view data via linear scan. */
internal class ItemByKeyLookup(
  private val list: ArrayList<ZPlatformViewData>?
) : (String) -> ZPlatformViewData? {
  /**
   * Returns the first match, so duplicate keys resolve to the earliest entry; a null list yields
   * null.
   */
  override fun invoke(key: String): ZPlatformViewData? =
    list?.firstOrNull { it.key == key }
}
