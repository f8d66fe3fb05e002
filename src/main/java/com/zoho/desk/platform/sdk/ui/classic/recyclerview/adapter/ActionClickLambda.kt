/*
 * Click handler for one content item: it drops the data argument and sends the action with its
 * stored content data to the adapter's onNestedRecyclerViewItemClick.
 */
package com.zoho.desk.platform.sdk.ui.classic.recyclerview.adapter

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPAction

internal class ActionClickLambda(
    owner: PatternListAdapter,
    contentData: ZPlatformContentPatternData
): (ZPAction, ZPlatformPatternData?) -> Unit {

    private val contentData = contentData
    private val owner = owner

    override fun invoke(action: ZPAction, data: ZPlatformPatternData?) {
        // The listener is read on each click; when it is null, the click does nothing.
        val actionClick = owner.adapterData.componentListener.onNestedRecyclerViewItemClick
        actionClick?.invoke(action, this.contentData)
    }
}
