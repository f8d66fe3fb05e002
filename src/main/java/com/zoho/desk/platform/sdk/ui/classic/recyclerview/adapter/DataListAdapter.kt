/*
 * RecyclerView adapter over a list of items, with an optional header row before them and an
 * optional loader row after them. Subclasses supply item view types and holders. Every row
 * position is shifted by the header offset. Each list edit goes through DiffUtil when a
 * ZPlatformDiffUtil is set and otherwise falls back to plain notify calls. If a pagination
 * listener is set before attachment, scrolling near the end shows the loader and requests the next
 * page, and addItems hides the loader when that page arrives.
 */
package com.zoho.desk.platform.sdk.ui.classic.recyclerview.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.zoho.desk.platform.binder.core.ZPlatformDiffUtil

abstract class DataListAdapter<H, T, F> : RecyclerView.Adapter<ViewHolder> {

    companion object {
        const val DEFAULT_COUNT = 0
    }

    /**
     * items holds only data rows; the header and loader rows are never stored in it.
     */
    var items = arrayListOf<T>()
    var hasHeader = false
    var headerData: H? = null

    var diffUtil: ZPlatformDiffUtil? = null
    var loaderEnabled = true
    var loaderVisible = false
        private set
    /**
     * hasMore is recomputed by each addItems call. loadMoreThreshold is both the minimum item
     * count before paging starts and how close to the end the scroll must get.
     */
    var hasMore = true
    var loadMoreThreshold = 10
    var loadMoreListener: PaginationListener<T>? = null
    /**
     * With the default 0, every addItems call leaves hasMore true.
     */
    var pageSize = 0

    constructor()

    /** Diff positions are indices in items; the header row shifts them by one in the adapter. */
    private val headerOffsetCallback = object : ListUpdateCallback {
        private val offset get() = if (hasHeader) 1 else 0
        override fun onInserted(position: Int, count: Int) = notifyItemRangeInserted(position + offset, count)
        override fun onRemoved(position: Int, count: Int) = notifyItemRangeRemoved(position + offset, count)
        override fun onMoved(fromPosition: Int, toPosition: Int) = notifyItemMoved(fromPosition + offset, toPosition + offset)
        override fun onChanged(position: Int, count: Int, payload: Any?) = notifyItemRangeChanged(position + offset, count, payload)
    }

    constructor(listener: PaginationListener<T>?, pageSize: Int) : this() {
        this.loadMoreListener = listener
        this.pageSize = pageSize
    }

    fun interface PaginationListener<T> {
        fun onLoadMore(index: Int, item: T)
    }

    /**
     * position is an adapter position, so with a header, position 1 maps to items[0].
     */
    fun getItem(position: Int): T {
        return items[position - if (hasHeader) 1 else 0]
    }

    /**
     * position is an index into items, not an adapter position. The diff is taken from copies
     * before items changes, and its updates are shifted by the header offset.
     */
    fun removeItem(position: Int) {
        val oldList = ArrayList(items)
        val newList = ArrayList(items)
        newList.removeAt(position)

        val diffResult = calculateDiff(oldList, newList)
        items.removeAt(position)
        if (diffResult != null) {
            diffResult.dispatchUpdatesTo(headerOffsetCallback)
        } else {
            notifyItemRemoved(position + if (hasHeader) 1 else 0)
        }
    }

    /**
     * A position past the end appends. With 3 items and a header, position 10 stores the item at
     * index 3 and, without a diffUtil, notifies an insertion at adapter position 4.
     */
    fun addItem(item: T, position: Int) {
        val oldList = ArrayList(items)
        val newList = ArrayList(items)
        if (position > items.size) newList.add(item) else newList.add(position, item)

        val diffResult = calculateDiff(oldList, newList)
        val position: Int = if (position > items.size) {
            val size = items.size
            items.add(item)
            size
        } else {
            items.add(position, item)
            position
        }
        if (diffResult != null) {
            diffResult.dispatchUpdatesTo(headerOffsetCallback)
        } else {
            notifyItemInserted(position + if (hasHeader) 1 else 0)
        }
    }

    fun changeItem(item: T, position: Int) {
        val oldList = ArrayList(items)
        val newList = ArrayList(items)

        val diffResult = calculateDiff(oldList, newList)
        items[position] = item
        if (diffResult != null) {
            diffResult.dispatchUpdatesTo(headerOffsetCallback)
        } else {
            notifyItemChanged(position + if (hasHeader) 1 else 0)
        }
    }

    /**
     * Appends by default. A page shorter than pageSize sets hasMore to false, which stops later
     * load-more calls. The loader row is removed before the new rows go in, so their positions are
     * counted without it.
     */
    fun addItems(dataList: ArrayList<T>, position: Int = items.size) {
        val oldList = ArrayList(items)
        val newList = ArrayList(items)
        newList.addAll(position, dataList)
        val diffResult = calculateDiff(oldList, newList)
        hasMore = dataList.size >= pageSize
        if (loaderVisible) {
            setLoaderVisible(false)
        }
        items.addAll(position, dataList)
        diffResult?.dispatchUpdatesTo(headerOffsetCallback) ?: run {
            // Without a diffUtil, inserting at index 0 redraws every row instead of sending a
            // range notice.
            if (position == 0) {
                notifyDataSetChanged()
            } else {
                notifyItemRangeInserted(
                    position + if (hasHeader) 1 else 0,
                    dataList.size
                )
            }
        }
    }

    fun replaceItems(dataList: ArrayList<T>) {
        val oldList = ArrayList(items)
        // dataList itself is the new side of the diff, so the diff runs before items is cleared
        // and refilled.
        val diffResult = calculateDiff(oldList, dataList)
        items.clear()
        items.addAll(dataList)
        diffResult?.dispatchUpdatesTo(headerOffsetCallback) ?: notifyDataSetChanged()
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Notifying before loaderVisible flips matters. When showing, itemCount still excludes the
     * loader, so it is the loader's new position. When hiding, lastPosition still points at the
     * loader row. With 5 items and a header, both calls use position 6. With loaderEnabled false,
     * only the flag changes.
     */
    fun setLoaderVisible(visible: Boolean) {
        if (loaderEnabled) {
            if (visible) notifyItemInserted(
                itemCount
            ) else notifyItemRemoved(lastPosition)
        }
        loaderVisible = visible
    }

    override fun getItemViewType(position: Int): Int {
        // 1: header, 3: loader
        return if (position == 0 && hasHeader) {
            1
        } else if (itemCount > 0 && loaderEnabled && loaderVisible && position == lastPosition) {
            3
        } else {
            getViewTypeForPosition(position - if (hasHeader) 1 else 0)
        }
    }

    override fun getItemCount(): Int {
        // For example, 5 items with a header and a visible loader give 7 rows: 0 is the header, 1
        // to 5 are items and 6 is the loader.
        return items.size + (if (hasHeader) 1 else 0) + (if (loaderEnabled && loaderVisible) 1 else 0)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        // Every holder is cast to BaseViewHolder, so onCreateViewHolder must return one for each
        // type. Loader rows are bound with true and header rows with headerData.
        holder as BaseViewHolder<Any?>
        @Suppress("UNCHECKED_CAST") val data: Any? = when (viewType) {
            3 -> true
            4 -> null
            1 -> headerData
            else -> items[position - if (hasHeader) 1 else 0]
        }
        holder.bind(data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            // Header and loader holders are optional overrides, but once their rows appear a null
            // holder throws.
            1 -> onCreateHeaderViewHolder(parent)
                ?: throw Exception("onCreateHeaderViewHolder must not return null when isHeaderEnabled is 'true'")

            // No footer view holder is ever provided
            4 -> throw Exception("onCreateFooterViewHolder must not return null when isFooterEnabled is 'true'")

            3 -> onCreateLoaderViewHolder(parent)
                ?: throw Exception("onCreateLoaderViewHolder must not return null when isLoaderEnabled is 'true'")

            else -> onCreateItemViewHolder(parent, viewType)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The scroll listener is added only if loadMoreListener is already set when the adapter
        // attaches.
        loadMoreListener?.let { listener ->
            recyclerView.addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                    }

                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // Upward scrolls, a visible loader, too few items or no further pages all
                        // skip the check.
                        if (dy < 0) return
                        if (this@DataListAdapter.loaderVisible) return
                        if (this@DataListAdapter.items.size < this@DataListAdapter.loadMoreThreshold
                            || !this@DataListAdapter.hasMore
                        ) return
                        val visibleItemCount = recyclerView.childCount
                        val totalItemCount = itemCount
                        // The layout manager must be a LinearLayoutManager or a subclass of it,
                        // because it is cast here.
                        val firstVisibleItem = (recyclerView.layoutManager as LinearLayoutManager)
                            .findFirstVisibleItemPosition()
                        // Because the loader is hidden at this point, this equals the number of
                        // data items.
                        val effectiveItemCount =
                            totalItemCount - (if (loaderEnabled && loaderVisible) 1 else 0) - (if (hasHeader) 1 else 0)
                        // For example, 25 rows with 5 on screen, first visible 12 and threshold 10
                        // give 20 <= 22, so a load starts.
                        if (totalItemCount - visibleItemCount <= firstVisibleItem + loadMoreThreshold) {
                            // The loader is shown first, so later scroll events return early until
                            // addItems or setLoaderVisible(false) hides it.
                            this@DataListAdapter.setLoaderVisible(true)
                            listener.onLoadMore(effectiveItemCount, items[effectiveItemCount - 1])
                        }
                    }
                })
        }
    }

    /**
     * Returns null when no diffUtil is set, and callers take that as the signal to notify
     * directly.
     */
    fun calculateDiff(oldList: List<T>, newList: List<T>): DiffUtil.DiffResult? {
        diffUtil?.let { diffUtil ->
            return DiffUtil.calculateDiff(
                DiffCallback(
                    oldList = oldList,
                    newList = newList,
                    diffUtil = diffUtil
                )
            )
        }
        return null
    }

    open fun onCreateHeaderViewHolder(parent: ViewGroup): BaseViewHolder<H>? {
        return null
    }

    open fun onCreateLoaderViewHolder(parent: ViewGroup): BaseViewHolder<Boolean>? {
        return null
    }

    abstract fun getViewTypeForPosition(position: Int): Int

    abstract fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<T>

    /**
     * While the loader is visible this is the loader's row; otherwise it is the last item, or the
     * header.
     */
    val lastPosition: Int
        get() = itemCount - 1

    /**
     * The ZPlatformDiffUtil receives only the two indices, not the items; the lists here supply
     * only the sizes.
     */
    private class DiffCallback(
        private val oldList: List<*>,
        private val newList: List<*>,
        private val diffUtil: ZPlatformDiffUtil
    ) : DiffUtil.Callback() {
        override fun getOldListSize() = oldList.size
        override fun getNewListSize() = newList.size
        override fun areItemsTheSame(oldIndex: Int, newIndex: Int) =
            diffUtil.isItemSame(oldIndex, newIndex)

        override fun areContentsTheSame(oldIndex: Int, newIndex: Int) =
            diffUtil.isContentSame(oldIndex, newIndex)
    }
}
