/*
 * Backs an auto-complete dropdown: the Filter asks the component listener's utility bridge for
 * suggestions matching the typed text, and publishResults copies them into dataList. getView
 * renders each entry by finding the ZPItem template for the entry's patternKey and building its
 * views through ItemViewBuilder. Rows are LinearLayouts reused through an ItemViewHolder kept in
 * the view tag, and every bind clears and rebuilds the row. insertItems and removeItems edit
 * dataList directly, and like publishResults they end with notifyDataSetChanged. When diffUtil is
 * non-null, a null or empty suggestion result keeps the current list instead of clearing it.
 */
package com.zoho.desk.platform.sdk.ui.classic.autocomplete.adapter

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import com.zoho.desk.platform.binder.core.ZPlatformDiffUtil
import com.zoho.desk.platform.binder.core.ZPlatformListDataBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ClassicViewUtils
import com.zoho.desk.platform.sdk.ui.classic.ItemViewBuilder
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.recyclerview.adapter.BaseViewHolder

internal class AutoSuggestionAdapter(
    context: Context,
    private val itemData: ZPlatformUIProto.ZPItem,
    private val dataBridge: ZPlatformListDataBridge,
    val diffUtil: ZPlatformDiffUtil?,
    private val config: ZPlatformComponentListener?,
) :
    BaseAdapter(), Filterable {
    /**
     * Backing list for getCount, getItem and getView, changed only by publishResults, insertItems
     * and removeItems.
     */
    val dataList = ArrayList<ZPlatformContentPatternData>()
    override fun getCount(): Int {
        return dataList.size
    }

    override fun getFilter(): Filter {
        return filter
    }

    override fun getItem(position: Int): Any {
        return dataList[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids come from hashCode, so they are only as stable as
        // ZPlatformContentPatternData.hashCode.
        return dataList[position].hashCode().toLong()
    }


    private val filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // Android runs performFiltering on the Filter's worker thread; a null bridge or null
            // result leaves result.values unset.
            val resultList = config?.zPlatformUtilityBridge?.getZPlatformSuggestionData(constraint)
            val result = FilterResults()

            if (resultList != null) {
                result.values = resultList
            }
            // Example: with a diffUtil, a null result and 3 current entries gives count 3, while
            // without one the same result gives count 0.
            if (diffUtil == null) {
                result.count = resultList?.size ?: 0
            } else {
                // With a diff util, keep the current count when no new suggestions arrive
                if (resultList == null || resultList.size <= 0) {
                    result.count = if (dataList.size > 0) {
                        dataList.size
                    } else {
                        0
                    }
                } else {
                    result.count = resultList.size
                }
            }
            return result
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // If values is unset or not an ArrayList, the safe cast yields null and the list is
            // treated as empty.
            val resultList = results?.values as? ArrayList<ZPlatformContentPatternData>

            // Example: with a diffUtil, an empty result leaves dataList untouched, while without
            // one dataList is cleared and the dropdown empties.
            if (diffUtil == null || resultList?.isNotEmpty() == true) {
                dataList.clear()
            }
            if (resultList != null && resultList.isNotEmpty()) {
                resultList.forEach {
                    dataList.add(it)
                }
            }
            notifyDataSetChanged()
        }
    }




    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val view: View
        val holder: ItemViewHolder

        // A new row is a vertical, full-width LinearLayout whose holder is stored in the tag, so a
        // recycled convertView reuses that holder instead of creating one.
        if (convertView == null) {
            view = LinearLayout(parent.context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { gravity = Gravity.NO_GRAVITY }
                setupClickListener(this)
            }
            holder = ItemViewHolder(view as ViewGroup)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ItemViewHolder
        }

        holder.bindData(dataList[position])

        return view
    }

    private fun setupClickListener(view: View) {
        view.isClickable = true
        // Consume clicks on the row container
        view.setOnClickListener { }
    }
    fun insertItems(data: ArrayList<ZPlatformContentPatternData>, position: Int) {
        // position must lie in 0..dataList.size, otherwise addAll throws
        // IndexOutOfBoundsException.
        dataList.addAll(position, data)
        notifyDataSetChanged()
    }

    /**
     * Matching is by uniqueId, and only the first match per entry is removed; the change is
     * notified.
     */
    fun removeItems(data: List<ZPlatformContentPatternData>) {
        // Each entry removes one match, so two entries with the same uniqueId remove two matching
        // rows if both exist.
        data.forEach { removeItem ->
            val index = dataList.indexOfFirst { it.uniqueId == removeItem.uniqueId }
            if (index != -1) {
                dataList.removeAt(index)
            }
        }
        notifyDataSetChanged()
    }


    inner class ItemViewHolder(private val container: ViewGroup) :
        BaseViewHolder<ZPlatformContentPatternData>(container) {

        override fun bindData(data: ZPlatformContentPatternData) {
            // The container may hold views from a previous position when recycled, so it is
            // emptied first.
            container.removeAllViews()


            // If no template matches the patternKey, the row is left empty.
            val itemView =
                ItemViewBuilder.findItem(itemData, config?.zPlatformUIData, data.patternKey)
            itemView?.let { itemData ->
                val viewDataList =
                    ItemViewBuilder.collectViewData(itemData, config?.zPlatformUIData)

                container.let {
                    ClassicViewUtils.applyItemMargins(
                        it,
                        itemView.itemSizeAttribute
                    )
                }

                // If bindListItem returns null, every viewData lookup below returns null.
                val boundData = dataBridge.bindListItem(data, viewDataList)

                // The listener copy replaces the second argument of onClick with this row's data,
                // so clicks report which suggestion was tapped.
                ItemViewBuilder.addItemView(
                    item = itemData,
                    parent = container,
                    uniqueId = data.uniqueId,
                    viewData = { key -> boundData?.find { it.key == key } },
                    componentListener = config?.copy(onClick = { action, _ ->
                        config.onClick?.invoke(action, data)
                    })
                )
            }

        }


    }
}
