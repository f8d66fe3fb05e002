package com.zoho.desk.platform.sdk.ui.classic.listview.adapter

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProto

/** Forwards a click to the list host's click listener with the bound item's data. */
internal class ListPatternActionForwarder(
  private val owner: ChipListAdapter,
  private val data: ZPlatformContentPatternData
) : (ZPlatformUIProto.ZPAction, ZPlatformPatternData?) -> Unit {
  /**
   * patternData is ignored; the host always receives the item this forwarder was built with.
   */
  override fun invoke(action: ZPlatformUIProto.ZPAction, patternData: ZPlatformPatternData?) {
    // If the host has no click listener the action is dropped silently.
    owner.componentListener.onClick?.invoke(action, data)
  }
}
