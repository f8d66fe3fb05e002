// Stands in for the UI platform's missing item dispatcher: builds the view of each item of a definition by its item type, finds items and views by key, and hands view data to the views; written from its callers.
package com.zoho.desk.platform.sdk.ui.classic

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.zoho.desk.image.ZDImageView
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPAlignment
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPCheckBoxStyle
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItemType
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPSegment
import com.zoho.desk.platform.sdk.data.UiDataStore
import com.zoho.desk.platform.sdk.navigation.data.ZPlatformUILiveData
import com.zoho.desk.platform.sdk.ui.classic.autocomplete.AutoCompleteItemView
import com.zoho.desk.platform.sdk.ui.classic.customviews.PersistentScrollView
import com.zoho.desk.platform.sdk.ui.classic.customviews.ProportionalLinearLayout
import com.zoho.desk.platform.sdk.ui.classic.listview.ChipListView
import com.zoho.desk.platform.sdk.ui.classic.listview.RecyclerListView
import com.zoho.desk.platform.sdk.ui.classic.listview.addChipList
import com.zoho.desk.platform.sdk.ui.classic.mapview.PatternMapView
import com.zoho.desk.platform.sdk.ui.classic.mapview.PlatformMapView
import com.zoho.desk.platform.sdk.ui.classic.mapview.addMapAccessory
import com.zoho.desk.platform.sdk.ui.classic.mapview.bindMapItem
import com.zoho.desk.platform.sdk.ui.classic.viewpager.PageSelectedLambda
import com.zoho.desk.platform.sdk.ui.classic.viewpager.PageTitleLambda
import com.zoho.desk.platform.sdk.ui.classic.viewpager.SaveStateLambda
import com.zoho.desk.platform.sdk.ui.classic.viewpager.TabSelectionBinder
import com.zoho.desk.platform.sdk.ui.classic.viewpager.adapter.PageFragmentAdapter
import com.zoho.desk.platform.sdk.ui.classic.viewpager.findTabLayout
import com.zoho.desk.platform.sdk.ui.classic.viewpager.setupTabs
import com.zoho.desk.platform.sdk.ui.classic.views.ButtonBindingLambda
import com.zoho.desk.platform.sdk.ui.classic.views.CheckBoxDataAction
import com.zoho.desk.platform.sdk.ui.classic.views.ChildItemsAction
import com.zoho.desk.platform.sdk.ui.classic.views.ConstraintDataListener
import com.zoho.desk.platform.sdk.ui.classic.views.ConstraintPositionListener
import com.zoho.desk.platform.sdk.ui.classic.views.CustomViewBindingLambda
import com.zoho.desk.platform.sdk.ui.classic.views.FabBindingLambda
import com.zoho.desk.platform.sdk.ui.classic.views.ImageViewBinder2
import com.zoho.desk.platform.sdk.ui.classic.views.ItemViewBinder
import com.zoho.desk.platform.sdk.ui.classic.views.LinearLayoutBinder
import com.zoho.desk.platform.sdk.ui.classic.views.ProgressBarBindingLambda
import com.zoho.desk.platform.sdk.ui.classic.views.TextBindAction
import com.zoho.desk.platform.sdk.ui.classic.views.bind
import com.zoho.desk.platform.sdk.ui.classic.views.bindEditText
import com.zoho.desk.platform.sdk.ui.classic.views.bindTextInput

internal object ItemViewBuilder {

    /** A segment pattern or child item without items of its own whose key names a UI pattern of the app stands for that pattern's item. */
    private fun resolve(item: ZPItem, uiData: UiDataStore?): ZPItem =
        uiData?.patterns?.get(item.key)?.takeIf { it.hasItem() && item.itemsCount == 0 }?.item ?: item

    /** The segment's pattern with the given key (the first pattern when no key is given), resolved through the app's UI patterns. */
    fun findSegmentItem(segment: ZPSegment?, uiData: UiDataStore?, patternKey: String? = null): ZPItem? {
        val patterns = segment?.patternsList ?: return null
        val pattern = if (patternKey == null) patterns.firstOrNull() else patterns.firstOrNull { it.key == patternKey }
        return pattern?.let { resolve(it, uiData) }
    }

    /** The child pattern of a list-like item with the given key (the first one when no key is given). */
    fun findItem(item: ZPItem, uiData: UiDataStore?, patternKey: String?): ZPItem? {
        val child = if (patternKey == null) item.itemsList.firstOrNull() else item.itemsList.firstOrNull { it.key == patternKey }
        return child?.let { resolve(it, uiData) }
    }

    /** Every pattern of the segment, resolved. */
    fun getIncludedItems(segment: ZPSegment, uiData: UiDataStore?): List<ZPItem> = segment.patternsList.map { resolve(it, uiData) }

    /** Empty view data for the item and each item below it, in tree order, for a binder to fill by key. */
    fun collectViewData(item: ZPItem, uiData: UiDataStore?, patternKey: String? = null): ArrayList<ZPlatformViewData> {
        val list = ArrayList<ZPlatformViewData>()
        fun walk(current: ZPItem) {
            val resolved = resolve(current, uiData)
            if (resolved.key.isNotEmpty()) list.add(ZPlatformViewData(resolved.key))
            resolved.itemsList.forEach { walk(it) }
        }
        walk(patternKey?.let { findItem(item, uiData, it) } ?: item)
        return list
    }

    fun collectSegmentViewData(segment: ZPSegment, uiData: UiDataStore?, patternKey: String? = null): ArrayList<ZPlatformViewData> =
        findSegmentItem(segment, uiData, patternKey)?.let { collectViewData(it, uiData) } ?: arrayListOf()

    fun buildSegmentItems(segment: ZPSegment, uiData: UiDataStore?): ArrayList<ZPlatformViewData> =
        ArrayList(getIncludedItems(segment, uiData).flatMap { collectViewData(it, uiData) })

    /** The view registered for the key (its tag is the key's live data), searching the view and its descendants. */
    fun findViewByTag(view: View?, key: String): View? {
        if (view == null) return null
        if ((view.tag as? ZPlatformUILiveData)?.key == key) return view
        if (view is ViewGroup) {
            for (index in 0 until view.childCount) {
                findViewByTag(view.getChildAt(index), key)?.let { return it }
            }
        }
        return null
    }

    @JvmName("findViewByTagOf")
    @Suppress("UNCHECKED_CAST")
    fun <T : View?> View.findViewByTag(key: String): T? = findViewByTag(this, key) as T?

    fun findViewByKey(key: String, vararg groups: ViewGroup?): View? = groups.firstNotNullOfOrNull { findViewByTag(it, key) }

    fun findViewByKeyInGroups(key: String, groups: Array<ViewGroup?>): View? = findViewByKey(key, *groups)

    /** Posts each view data to the view registered for its key in the first group that has one. */
    fun dispatchViewData(vararg groups: ViewGroup?, viewDataList: List<ZPlatformViewData>?) {
        viewDataList?.forEach { viewData ->
            (findViewByKey(viewData.key, *groups)?.tag as? ZPlatformUILiveData)?.postValue?.invoke(viewData)
        }
    }

    @JvmName("dispatchViewDataTo")
    fun dispatchViewData(groups: Array<ViewGroup?>, viewDataList: List<ZPlatformViewData>?) = dispatchViewData(*groups, viewDataList = viewDataList)

    /** The views of list-like items, which the screens build as nested children. */
    fun createItemView(item: ZPItem, context: Context, navigationHandler: ZPlatformOnNavigationHandler?, listener: ZPlatformComponentListener?): View? {
        val componentListener = listener ?: ZPlatformComponentListener()
        return when (item.itemType) {
            ZPItemType.listView -> navigationHandler?.let { RecyclerListView(context, item, it, componentListener) }
            ZPItemType.chipList -> navigationHandler?.let { ChipListView(context, item, it, componentListener) }
            ZPItemType.autoComplete -> navigationHandler?.let { AutoCompleteItemView(context, item, it, componentListener) }
            ZPItemType.mapView -> PlatformMapView(context, item, navigationHandler, componentListener)
            else -> null
        }
    }

    fun addItem(zPlatformUIItem: ZPItem, parent: ViewGroup, viewDataFinder: (String) -> ZPlatformViewData?, componentListener: ZPlatformComponentListener?) =
        addItemView(zPlatformUIItem, parent, null, viewDataFinder, componentListener)

    fun addChildItems(item: ZPItem, parent: ViewGroup, recordId: String?, viewData: ((String) -> ZPlatformViewData?)?, componentListener: ZPlatformComponentListener?) {
        item.itemsList.forEach { addItemView(it, parent, recordId, viewData ?: { null }, componentListener) }
    }

    /**
     * Builds the view of the item by its type, adds it to the parent, binds the data known now and registers the view under the item's
     * key so later data reaches it.
     */
    fun addItemView(item: ZPItem, parent: ViewGroup, uniqueId: String?, viewData: (String) -> ZPlatformViewData?, componentListener: ZPlatformComponentListener?) {
        val uiData = componentListener?.zPlatformUIData
        val zpItem = resolve(item, uiData)
        val context = parent.context
        val recordId = uniqueId ?: ""
        val key = zpItem.key
        if (parent is PatternMapView) {
            zpItem.addMapAccessory(parent, recordId, viewData, componentListener)
            return
        }
        val view: View? = when (zpItem.itemType) {
            ZPItemType.vStack, ZPItemType.hStack -> {
                val layout = ProportionalLinearLayout(context)
                layout.orientation = if (zpItem.itemType == ZPItemType.vStack) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
                addChildItems(zpItem, layout, recordId, viewData, componentListener)
                ClassicViewUtils.applyHuggingPriorities(layout, zpItem)
                layout.bindViewData(key, componentListener, recordId, LinearLayoutBinder(layout, zpItem, componentListener))
                layout.bind(viewData(key), zpItem, componentListener)
                layout
            }
            ZPItemType.zStack -> {
                val layout = ConstraintLayout(context)
                addChildItems(zpItem, layout, recordId, viewData, componentListener)
                zpItem.itemsList.map { resolve(it, uiData) }.forEach(ConstraintPositionListener(layout))
                val binder = ConstraintDataListener(layout, zpItem, componentListener)
                layout.bindViewData(key, componentListener, recordId, binder)
                binder(viewData(key))
                layout
            }
            ZPItemType.label, ZPItemType.leftBarButton, ZPItemType.rightBarButton -> TextView(context).also {
                val binder = TextBindAction(it, zpItem, componentListener)
                it.bindViewData(key, componentListener, recordId, binder)
                binder(viewData(key))
            }
            ZPItemType.button -> Button(context).also {
                // A definition without a text style aligns left (top start): the button's word is centred on its box instead.
                val buttonItem = if (zpItem.style.hasTextStyle()) zpItem
                else zpItem.toBuilder().setStyle(zpItem.style.toBuilder().setTextStyle(zpItem.style.textStyle.toBuilder().setAlignment(ZPAlignment.center))).build()
                val binder = ButtonBindingLambda(it, buttonItem, componentListener)
                it.bindViewData(key, componentListener, recordId, binder)
                binder(viewData(key))
            }
            ZPItemType.textField, ZPItemType.textView -> EditText(context).also {
                val singleLine = zpItem.itemType == ZPItemType.textField
                it.bindViewData(key, componentListener, recordId) { data -> it.bindEditText(data, zpItem, componentListener, singleLine) }
                it.bindEditText(viewData(key), zpItem, componentListener, singleLine)
                it.bindTextInput(recordId, key, zpItem, componentListener)
            }
            ZPItemType.image -> ZDImageView(context).also {
                it.bindViewData(key, componentListener, recordId) { data -> ImageViewBinder2.bindImage(it, data, zpItem, componentListener) }
                ImageViewBinder2.bindImage(it, viewData(key), zpItem, componentListener)
            }
            ZPItemType.checkBox -> {
                val button = if (zpItem.style.checkBoxStyle.checkBoxType == ZPCheckBoxStyle.ZPCheckBoxType.switchButton) SwitchCompat(context) else CheckBox(context)
                val binder = CheckBoxDataAction(button, recordId, zpItem, componentListener)
                button.bindViewData(key, componentListener, recordId, binder)
                binder(viewData(key))
                button
            }
            ZPItemType.progressBar -> ProgressBar(context).also {
                val binder = ProgressBarBindingLambda(it, zpItem, componentListener)
                it.bindViewData(key, componentListener, recordId, binder)
                binder(viewData(key))
            }
            ZPItemType.floatingButton -> FloatingActionButton(context).also {
                val binder = FabBindingLambda(it, zpItem, componentListener)
                it.bindViewData(key, componentListener, recordId, binder)
                binder(viewData(key))
            }
            ZPItemType.separator -> {
                val wrapper = LinearLayout(context)
                val line = View(context)
                wrapper.addView(line, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                val binder = ChildItemsAction(wrapper, zpItem, componentListener, line)
                wrapper.bindViewData(key, componentListener, recordId, binder)
                binder(viewData(key))
                wrapper
            }
            ZPItemType.customView -> {
                val scrollView = PersistentScrollView(context, componentListener?.getSavedInstanceState?.invoke(), key)
                val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
                scrollView.addView(content)
                addChildItems(zpItem, content, recordId, viewData, componentListener)
                val binder = CustomViewBindingLambda(scrollView, zpItem, componentListener)
                scrollView.bindViewData(key, componentListener, recordId, binder)
                binder(viewData(key))
                scrollView
            }
            ZPItemType.contentPattern -> {
                // A pattern that names no UI pattern of the app holds its items inline.
                addChildItems(zpItem, parent, recordId, viewData, componentListener)
                null
            }
            ZPItemType.webView -> {
                ItemViewBinder.createWebItem(zpItem, parent, recordId, viewData, componentListener)
                null
            }
            ZPItemType.listView, ZPItemType.chipList -> {
                zpItem.addChipList(parent, recordId, viewData, componentListener)
                null
            }
            ZPItemType.mapView -> {
                zpItem.bindMapItem(parent, recordId, viewData, componentListener)
                null
            }
            ZPItemType.autoComplete -> (componentListener?.addNestedChild?.invoke(zpItem, componentListener) as? AutoCompleteItemView)?.also {
                // typed text goes to the suggestions' bridge (setTextInputAction) and, as a text field's, to the screen's binder
                it.setTextInputAction(recordId)
                it.addTextChangedListener(object : android.text.TextWatcher {
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        if (it.listDataBridge != null) componentListener?.zPlatformInputActionBridge?.onTextChange(recordId, key, s?.toString())
                    }
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                    override fun afterTextChanged(s: android.text.Editable?) = Unit
                })
                it.bindViewData(key, componentListener, recordId) { data -> it.bindItem(data, recordId, zpItem) }
                it.bindItem(viewData(key), recordId, zpItem)
            }
            // The tabs come from the tab view's data, one per page; the indicator is a style of the tab view.
            ZPItemType.tabView -> TabLayout(context).also { tabs ->
                tabs.tabMode = TabLayout.MODE_AUTO // labels stay whole words: the tabs scroll once they no longer fit
                val binder = TabSelectionBinder(tabs, key, zpItem, componentListener ?: ZPlatformComponentListener())
                tabs.bindViewData(key, componentListener, recordId, binder)
                (tabs.tag as? ZPlatformUILiveData)?.data = zpItem
                viewData(key)?.let(binder)
            }
            ZPItemType.tabViewIndicator -> null
            // One child screen per page of the binder's pager data for this key, through the navigation naming the page's screen;
            // it opens on the page whose position the binder gives as the item's data.
            ZPItemType.viewPager -> ViewPager2(context).also { pager ->
                val listener = componentListener ?: ZPlatformComponentListener()
                val pages = listener.zPlatformUtilityBridge?.getZPlatformViewPagerData(recordId, key) ?: arrayListOf()
                val adapter = PageFragmentAdapter(listener.fragmentManager ?: return, listener.lifeCycle ?: return, uiData?.navigations?.values ?: emptyList(),
                    pages, viewData, false, listener.addChildFragmentRequestKey, listener)
                pager.adapter = adapter
                pager.registerOnPageChangeCallback(PageChangeCallback(PageSelectedLambda(listener, recordId, zpItem, adapter), SaveStateLambda(listener, adapter)))
                (viewData(key)?.dataValue?.rawData as? Int)?.let { pager.setCurrentItem(it, false) }
                findTabLayout(parent)?.let { setupTabs(parent, listener, null, it, pager, PageTitleLambda(pages, viewData)) }
            }
            else -> null
        }
        if (view != null) {
            // The item's padding (0 when it names none) replaces the view's; a button keeps its box's padding so its word stays on the box.
            val boxPadding = view.takeIf { zpItem.itemType == ZPItemType.button && !zpItem.itemSizeAttribute.hasPadding() }
                ?.run { intArrayOf(paddingStart, paddingTop, paddingEnd, paddingBottom) }
            view.layoutParams = ClassicViewUtils.buildLayoutParams(view, zpItem.itemSizeAttribute, parent)
            boxPadding?.let { view.setPaddingRelative(it[0], it[1], it[2], it[3]) }
            bindActions(view, zpItem.actionsList)
            parent.addView(view)
        }
    }
}

// Callers that import these by their plain names.
internal fun findViewByKey(key: String, vararg groups: ViewGroup?): View? = ItemViewBuilder.findViewByKey(key, *groups)
internal fun findViewByKey(view: View, key: String): View? = ItemViewBuilder.findViewByTag(view, key)
internal fun View.findViewByTag(key: String): View? = ItemViewBuilder.findViewByTag(this, key)
internal fun findItem(item: ZPItem?, uiData: UiDataStore?, patternKey: String?): ZPItem? = item?.let { ItemViewBuilder.findItem(it, uiData, patternKey) }
internal fun addItemView(item: ZPItem, parent: ViewGroup, uniqueId: String?, viewData: (String) -> ZPlatformViewData?, componentListener: ZPlatformComponentListener?) =
    ItemViewBuilder.addItemView(item, parent, uniqueId, viewData, componentListener)
internal fun populateComponent(item: ZPItem, parent: ViewGroup, uniqueId: String?, viewData: (String) -> ZPlatformViewData?, componentListener: ZPlatformComponentListener?) =
    ItemViewBuilder.addItemView(item, parent, uniqueId, viewData, componentListener)
internal fun getComponent(segment: ZPSegment, uiData: UiDataStore?, patternKey: String? = null): ZPItem? = ItemViewBuilder.findSegmentItem(segment, uiData, patternKey)
internal fun bindComponents(item: ZPItem, uiData: UiDataStore?): ArrayList<ZPlatformViewData> = ItemViewBuilder.collectViewData(item, uiData)
internal fun collectViewData(item: ZPItem?, uiData: UiDataStore?): ArrayList<ZPlatformViewData> = item?.let { ItemViewBuilder.collectViewData(it, uiData) } ?: arrayListOf()
internal fun createViewData(item: ZPItem): ZPlatformViewData = ZPlatformViewData(item.key)
internal fun updateViews(groups: Array<ViewGroup>, viewDataList: List<ZPlatformViewData>?) = ItemViewBuilder.dispatchViewData(*groups, viewDataList = viewDataList)
internal fun Array<ViewGroup?>.dispatchViewData(viewDataList: List<ZPlatformViewData>?) = ItemViewBuilder.dispatchViewData(*this, viewDataList = viewDataList)
