/*
 * Base vertical row view for list items, which keeps the nested list's data bridge from the latest
 * bind. bindData stores that bridge and registers it with the parent listener, then applies item
 * and container styles. renderUiState draws a UI-state segment, such as an error state, using a
 * listener from buildComponentListener. That listener reports clicks to both the parent and the
 * bridge. Subclasses extend bindData.
 */
package com.zoho.desk.platform.sdk.ui.classic.listview

import android.content.Context
import android.widget.LinearLayout
import com.zoho.desk.platform.binder.core.ZPlatformListDataBridge
import com.zoho.desk.platform.binder.core.action.ZPlatformInputActionBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.screens.SegmentInflater
import com.zoho.desk.platform.sdk.ui.classic.ViewStyles

abstract class BaseListItemView(context: Context, protected val item: ZPItem, protected val componentListener: ZPlatformComponentListener) : LinearLayout(context) {

    /**
     * Replaced on every bindData call; null until the first bind, and after a bind whose viewData
     * has no list data.
     */
    var listDataBridge: ZPlatformListDataBridge? = null

    fun renderUiState(uiStateType: ZPUIStateType) {
        componentListener.zPlatformUIData?.run {
            // If no segment is defined for this state, nothing is drawn and visibility is left
            // unchanged.
            val data = this.getSegment(ZPUIStateType.forNumber(uiStateType.number))
            if (data != null) {
                // The callback passes the inflater's value to bindDataError together with this
                // state type, so the bridge knows which state produced it.
                SegmentInflater.inflateErrorScreen(this@BaseListItemView, data, {listDataBridge?.bindDataError(uiStateType,it)}, buildComponentListener(),null)
                visibility = VISIBLE
            }
        }
    }

    open fun bindData(viewData: ZPlatformViewData?, recordId: String) {
        // Must run before styling and before any renderUiState call, because both the callbacks
        // and buildComponentListener read this field.
        listDataBridge = viewData?.listDataValue?.listDataBridge
        // Registers the nested bridge with the parent only when the parent supplies
        // addNestedListDataBridge.
        listDataBridge?.run { componentListener.addNestedListDataBridge?.invoke(this) }
        // applyItemStyle resolves the item style and hands the result to the lambda, which applies
        // it to this view as the container.
        ViewStyles.applyItemStyle(item, componentListener, viewData) {
            ViewStyles.applyContainerStyle(
                this@BaseListItemView, item, componentListener, it, viewData
            )
        }
    }

    /**
     * Full width and wrap-content height, with children stacked top to bottom.
     */
    init {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        orientation = VERTICAL
    }

    // Routes item actions to the parent listener and to the list's data bridge.
    fun buildComponentListener(): ZPlatformComponentListener =
        componentListener.copy(
            onClick = { namedAction,patternData ->
                componentListener.onClick?.invoke(namedAction,patternData)
                listDataBridge?.doPerform(namedAction.actionKey,patternData)
            },
            zPlatformInputActionBridge = listDataBridge as? ZPlatformInputActionBridge
        )

}
