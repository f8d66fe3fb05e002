/*
 * Renders content pattern data as vertical LinearLayout containers inside a ChipGroup and rebinds
 * them when entries change. addItems inserts data into items, then creates one container per
 * element, registering it in holders under the element's uniqueId before binding it. setItem
 * replaces an entry in items and rebinds the container registered for that uniqueId. bindHolder
 * clears the container, asks the list data bridge for the row's view data, and builds the
 * pattern's item view with a listener that sends input events to the bridge and clicks to the host
 * listener.
 */
package com.zoho.desk.platform.sdk.ui.classic.listview.adapter

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.material.chip.ChipGroup
import com.zoho.desk.platform.binder.core.ZPlatformListDataBridge
import com.zoho.desk.platform.binder.core.action.ZPlatformInputActionBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ItemViewBuilder
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.applyLayoutWidth

/**
 * Lays out content pattern items inside a [ChipGroup], one vertical container per item.
 * Clicks inside an item are forwarded to `componentListener.onClick` with that item's data.
 */
class ChipListAdapter(
    val chipGroupParent: ChipGroup,
    val item: ZPlatformUIProto.ZPItem,
    val zPlatformListDataBridge: ZPlatformListDataBridge,
    val componentListener: ZPlatformComponentListener
) {

  /**
   * Kept in the same order as the containers added through addItems, which inserts into both at
   * the same index.
   */
  val items = ArrayList<ZPlatformContentPatternData>()
  /**
   * Keyed by uniqueId, so a duplicate id replaces the earlier entry and setItem can then reach
   * only the newest container for that id.
   */
  var holders = HashMap<String, ContentHolder>()

  inner class ContentHolder(val contentChild: ViewGroup)

  fun bindHolder(holder: ContentHolder, position: Int, data: ZPlatformContentPatternData) {
    // Tags the container with the row id so the view can be matched back to its data.
    holder.contentChild.tag = data.uniqueId
    // Every input callback goes straight to the list data bridge, while clicks are re-sent with
    // this row's data in place of whatever the child passed.
    val contentListener = componentListener.copy(
        onClick = { action, _ -> componentListener.onClick?.invoke(action, data) },
        zPlatformInputActionBridge = object : ZPlatformInputActionBridge {
          override fun onTextChange(
            recordId: String, fieldName: String, text: String?
          ) = zPlatformListDataBridge.onTextChange(recordId, fieldName, text)

          override fun onTextSubmit(
            recordId: String, fieldName: String, text: String?
          ) = zPlatformListDataBridge.onTextSubmit(recordId, fieldName, text)

          override fun onCheckedChange(
            recordId: String, fieldName: String, isChecked: Boolean
          ) = zPlatformListDataBridge.onCheckedChange(recordId, fieldName, isChecked)

          override fun onFocusChange(
            recordId: String, fieldName: String, hasFocus: Boolean
          ) = zPlatformListDataBridge.onFocusChange(recordId, fieldName, hasFocus)

          override fun onPageSelected(
            recordId: String, fieldName: String, position: Int
          ) = zPlatformListDataBridge.onPageSelected(recordId, fieldName, position)

          override fun onWebContentLoaded(
            recordId: String, fieldName: String
          ) = zPlatformListDataBridge.onWebContentLoaded(recordId, fieldName)
        }
    )
    // Clearing first means a rebind from setItem replaces the row's views instead of stacking a
    // second copy.
    holder.contentChild.removeAllViews()
    val list = zPlatformListDataBridge.bindListItem(
        data,
        ItemViewBuilder.collectViewData(item, componentListener.zPlatformUIData, data.patternKey)
    )
    // Linear scan over the bridge's result; when the bridge returns null, every key resolves to
    // null.
    val itemByKey: (String) -> ZPlatformViewData? = {
      list?.firstOrNull { viewData: ZPlatformViewData -> viewData.key == it }
    }
    // Children of the row forward clicks with the row's data; nested item clicks
    // forward the child's own data.
    val rowContentListener = contentListener.copy(
        onClick = { action, _ -> contentListener.onClick?.invoke(action, data) },
        onNestedRecyclerViewItemClick = { action, nestedData ->
          componentListener.onClick?.invoke(action, nestedData)
        }
    )
    // If no pattern item matches the data's patternKey, the container is left empty.
    ItemViewBuilder.findItem(
        item, contentListener.zPlatformUIData, data.patternKey
    )?.let { patternItem ->
      val wrappingView = holder.contentChild
      wrappingView.applyLayoutWidth(patternItem.itemSizeAttribute)
      ItemViewBuilder.addItemView(
          item = patternItem,
          parent = wrappingView,
          uniqueId = data.uniqueId,
          viewData = itemByKey,
          componentListener = rowContentListener
      )
    }
  }

  fun addItemViews(list: ArrayList<ZPlatformContentPatternData>, index: Int) {
    list.forEachIndexed { idx, viewData ->
      val containerView = LinearLayout(chipGroupParent.context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
          gravity = Gravity.NO_GRAVITY
        }
      }

      // A negative index, or one at or past the current child count, appends instead; for example
      // index 2 with 3 children puts idx 0 at 2 and idx 1 at the end.
      if (index >= 0 && index + idx < chipGroupParent.childCount) {
        // Each element of the list is inserted after the previous one, so a batch keeps its order
        // within the group.
        chipGroupParent.addView(containerView, index + idx)
      } else {
        chipGroupParent.addView(containerView)
      }
      val holder = ContentHolder(containerView)
      holders[viewData.uniqueId] = holder

      // The holder is registered before binding, so setItem can find it even if binding builds no
      // views.
      bindHolder(holder, idx, viewData)
    }
  }

  fun setItem(data: ZPlatformContentPatternData, position: Int) {
    // Position must already exist in items, or the list throws IndexOutOfBoundsException.
    items[position] = data
    // Looks up by the new data's uniqueId, so if the id changed and has no holder, no view is
    // rebound.
    holders[data.uniqueId]?.let {
      bindHolder(it, position, data)
    }
  }

  fun addItems(data: ArrayList<ZPlatformContentPatternData>, index: Int) {
    // Index must lie between 0 and items.size, or addAll throws before any view is created.
    items.addAll(index, data)
    addItemViews(data, index)
  }
}
