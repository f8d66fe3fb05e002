package com.zoho.desk.platform.sdk.ui.classic.listview.adapter

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProto

/** Forwards a click to the list host's click listener with the bound content data. */
internal class ListContentActionForwarder(
  private val owner: ChipListAdapter,
  private val data: ZPlatformContentPatternData
) : (ZPlatformUIProto.ZPAction, ZPlatformPatternData?) -> Unit {
  /**
   * patternData is ignored; the host always receives the content data captured at construction.
   */
  override fun invoke(action: ZPlatformUIProto.ZPAction, patternData: ZPlatformPatternData?) {
    // A null host listener means the click is dropped.
    owner.componentListener.onClick?.invoke(action, data)
  }
}
