package com.zoho.desk.platform.sdk.ui.classic.listview.adapter

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProto

/** Forwards a child's click to the list host's click listener with the child's data. */
internal class ListChildActionForwarder(
  private val owner: ChipListAdapter
) : (ZPlatformUIProto.ZPAction, ZPlatformContentPatternData) -> Unit {
  /**
   * Passes the child's own data, unlike the pattern and content forwarders that pass captured
   * data.
   */
  override fun invoke(action: ZPlatformUIProto.ZPAction, childData: ZPlatformContentPatternData) {
    // A null host listener means the click is dropped.
    owner.componentListener.onClick?.invoke(action, childData)
  }
}
