/*
 * Renders a screen described by a ZPlatformUIProto screen as a paged list, with optional
 * navigation bars, search, headers and container segments, all driven by a ListDataViewModel.
 * initBridgeData finds the listItem segment, styles the wrappers, creates the view model and
 * attaches a list data bridge. observeViewModel then builds the PatternListAdapter and subscribes
 * to the view model's subjects and live data, turning inserts, updates, removals, scrolls and load
 * results into adapter calls. The recycler is rendered lazily by setupRecyclerView once results or
 * inserts arrive. showSegment inflates each segment type, while showSegmentWithData pushes later
 * view data into views already inflated, and list scroll, app bar collapse and load-more flags
 * round-trip through viewState.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.platform.binder.core.ZPlatformListDataBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import com.zoho.desk.platform.sdk.navigation.data.ZPlatformUILiveData
import com.zoho.desk.platform.sdk.ui.classic.ItemViewBuilder
import com.zoho.desk.platform.sdk.ui.classic.ViewStyles
import com.zoho.desk.platform.sdk.ui.classic.ClassicViewUtils.applyItemMargins
import com.zoho.desk.platform.sdk.ui.classic.focusAndSelectEnd
import com.zoho.desk.platform.sdk.ui.classic.inflateScreenLayout
import com.zoho.desk.platform.sdk.ui.classic.recyclerview.RecyclerSegmentRenderer
import com.zoho.desk.platform.sdk.ui.classic.recyclerview.adapter.DataListAdapter
import com.zoho.desk.platform.sdk.ui.classic.recyclerview.adapter.PatternListAdapter
import com.zoho.desk.platform.sdk.ui.classic.screens.ScreenStateUtils
import com.zoho.desk.platform.sdk.ui.classic.screens.SegmentInflater
import com.zoho.desk.platform.sdk.ui.util.ColorUtils2
import com.zoho.desk.platform.sdk.ui.viewmodel.ContentPatternEmitter
import com.zoho.desk.platform.sdk.ui.viewmodel.ListDataViewModel
import com.zoho.desk.platform.sdk.ui.viewmodel.ListSuccessForwarder
import com.zoho.desk.platform.sdk.ui.viewmodel.StateTypeDispatcher
import com.zoho.desk.platform.sdk.ui.viewmodel.StateTypeFailForwarder
import com.zoho.desk.platform.sdk.util.FailureWithLoadMore
import com.zoho.desk.platform.sdk.util.FragmentProducer
import com.zoho.desk.platform.sdk.util.Success
import com.zoho.desk.platform.sdk.util.SuccessWithLoadMore
import com.zoho.desk.platform.sdk.util.ViewModelStoreProducer
import com.zoho.desk.platform.sdk.util.createViewModel
import com.zoho.desk.platform.sdk.util.observeNonNull
import com.zoho.desk.platform.sdk.util.subscribeNonNull
import com.zoho.desk.platform.sdk.view.R

class ClassicScreenFragment : ZPlatformScreenFragment() {

    /**
     * Created in initBridgeData and also handed to the base class as viewModel, so both layers
     * share one instance.
     */
    private lateinit var listViewModel : ListDataViewModel
    /**
     * Built by setupRecyclerView from adapterData and viewState; onSaveInstanceState stores its
     * state under RECYCLER_VIEW_STATE so a later rebuild can restore the scroll position.
     */
    private var layoutManager: RecyclerView.LayoutManager? = null
    private lateinit var listWrapper: FrameLayout
    private lateinit var topNavigationWrapper: ViewGroup
    private lateinit var bottomNavigationWrapper: FrameLayout
    private var headerWrapper: FrameLayout? = null
    /**
     * Holds the first segment of type listItem; it stays uninitialized if the screen has none, and
     * observeViewModel reads it unconditionally.
     */
    lateinit var listItemSegment: ZPlatformUIProto.ZPSegment

    /**
     * A null value is what lets setupRecyclerView render a new recycler, so callers null it before
     * calling setupRecyclerView to force a rebuild.
     */
    var recyclerView: RecyclerView? = null

    private var listAdapter: PatternListAdapter? = null
    private var floatingWrapper: FrameLayout? = null
    private var toolbar: Toolbar? = null
    /**
     * Assigned in observeViewModel and reused by setupRecyclerView to create the layout manager,
     * so setupRecyclerView must not run before observeViewModel.
     */
    private lateinit var adapterData: PatternListAdapter.AdapterData
    private var floatingHeaderSegment: ZPlatformUIProto.ZPSegment? = null

    companion object {
        /**
         * Pagination is wired only when the view model's load-more offset exceeds this value, so
         * an offset of 0 turns it off.
         */
        const val INITIAL_LIST_OFFSET = 0
    }

    /**
     * Cleared in onDestroyView and clearViews and nowhere filled in this class.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Renders the list only when no recycler exists yet and an adapter does. It clears the
     * adapter, restores the load-more flag and layout manager from viewState, and renders into
     * listWrapper. Every call, including one that renders nothing, hides the error layout and
     * restores the app bar collapse state.
     */
    private fun setupRecyclerView(zPlatformScreenFragment: ClassicScreenFragment) {
        zPlatformScreenFragment.apply {
            if (recyclerView == null && listAdapter != null) {
                val adapter = listAdapter ?: return
                // Items are cleared before a fresh render; callers add or replace rows right after
                // this returns.
                adapter.clearItems()
                ScreenStateUtils.restoreLoadMoreState(adapter = adapter, viewState = viewState)
                layoutManager = ScreenStateUtils.createLayoutManager(
                    adapterData = adapterData,
                    context = requireContext(),
                    viewState = viewState,
                )

                RecyclerSegmentRenderer.renderRecycler(
                    parentWrapper = listWrapper,
                    wrapperSegment = containerSegment,
                    listSegment = listItemSegment,
                    adapter = adapter,
                    layoutManager = layoutManager!!,
                    scrollBinder = ListItemScrollBinder(this),
                    zPlatformScreen = zpScreen,
                )
            }

            // Runs on every call, so a successful load or insert after a failure removes the error
            // view even when the recycler already exists.
            hideErrorLayout()
            view?.let {
                ColorUtils2.findAppBarLayout(it)?.let { tabAppBarLayout ->
                    ScreenStateUtils.restoreCollapseState(tabAppBarLayout, viewState)
                }
            }
        }
    }

    /**
     * Looks the key up across the top and bottom navigation, the list header container and the
     * empty container; if a view is found it gets focus with the selection at its end, otherwise
     * nothing happens.
     */
    override fun handleExtraRequest(key: String) {
        ItemViewBuilder.findViewByKey(
            key,
            topNavigationWrapper,
            bottomNavigationWrapper,
            listAdapter?.headerContainer, emptyContainer
        )?.focusAndSelectEnd()
    }

    /**
     * The base setup runs first; the list-specific setup follows in the also block.
     */
    override fun initBridgeData(): Unit = super.initBridgeData().also {
        // Only the first listItem segment is used; without one, listWrapper keeps its default
        // style and listItemSegment stays unset.
        zpScreen.segmentsList.firstOrNull { it.segmentType == ZPlatformUIProtoConstants.ZPSegmentType.listItem }?.let {
            listItemSegment = it
            listWrapper.let { segment ->
                ViewStyles.applyGroupStyleWithDefaults(
                    segment, zPlatformComponentListener, it.style
                )
            }
        }

        containerSegment?.let { segment ->
            emptyContainer?.let { container ->
                SegmentInflater.applySegmentStyle(
                    container, segment, zPlatformComponentListener
                )
            }
            // The container segment's size attribute becomes margins on the list wrapper.
            listWrapper.let { wrapper -> applyItemMargins(wrapper, segment.segmentSizeAttribute) }
        }

        // Scoped to this fragment's store through FragmentProducer, with the factory supplied by
        // viewModelFactory.
        listViewModel = createViewModel(
            this,
            ListDataViewModel::class,
            ViewModelStoreProducer(FragmentProducer(this)),
        ) { viewModelFactory }

        viewModel = listViewModel
        // Dropping the adapter and recycler here makes observeViewModel build a fresh adapter and
        // lets setupRecyclerView render again.
        listAdapter = null
        recyclerView = null

        val bridgeRegistry = zPlatformAppData.getBridgeRegistry()
        val zPScreen = zpScreen
        val arguments = argumentBundle
        // A bridge already held by the view model is kept; a new one is asked of the registry only
        // when none exists, and without a registry the bridge stays null but attachBridges is
        // still called.
        if (listViewModel.listDataBridge == null) {
            listViewModel.listDataBridge = if (bridgeRegistry != null) {
                bridgeRegistry.createBridge(zPScreen, arguments) as ZPlatformListDataBridge?
            } else null
        }
        listViewModel.attachBridges(listViewModel.listDataBridge)
    }

    /**
     * Must run after initBridgeData, since it reads listItemSegment and listViewModel.
     */
    override fun observeViewModel(): Unit = super.observeViewModel().also {

        val listStyle = listItemSegment.style.listStyle
        // Pagination is only wired up when the view model asks for load-more
        val paginationListener =
            if (listViewModel.getLoadMoreOffset() > INITIAL_LIST_OFFSET) object :
                DataListAdapter.PaginationListener<ZPlatformContentPatternData> {
                // Requests the next page with the current search term; position and lastData are
                // not used.
                override fun onLoadMore(position: Int, lastData: ZPlatformContentPatternData) {
                    listViewModel.getZPlatformListData(
                        ListSuccessForwarder(listViewModel, true),
                        StateTypeFailForwarder(listViewModel, true),
                        listViewModel.searchTerm, true
                    )
                }
            }
            else null

        // The bind callbacks route every row, section and header binding back to the view model,
        // and the same offset that enabled pagination is passed as loadMoreOffSet.
        adapterData = PatternListAdapter.AdapterData(
            getItems = { recordId, itemList -> listViewModel.bindListItem(recordId, itemList) },
            getSectionItems = { recordId, itemList -> listViewModel.bindSectionItem(recordId, itemList) },
            getHeaderItems = { data, itemList -> listViewModel.bindItems(data, itemList) },
            componentListener = zPlatformComponentListener,
            loadMoreListener = paginationListener,
            loadMoreOffSet = listViewModel.getLoadMoreOffset(),
            listStyle = listStyle
        )

        listAdapter = PatternListAdapter(
            headerSegment = listHeaderSegment,
            itemSegment = listItemSegment,
            sectionSegment = sectionHeaderSegment,
            adapterData = adapterData
        )
        // The view model supplies the diff logic used when the adapter compares rows.
        listAdapter?.diffUtil = listViewModel.getDiffUtil()

        // An insert raises the view cache to one more than the current row count; for example, 10
        // rows give a cache size of 11.
        listViewModel.insertSubject.subscribeNonNull(compositeDisposable) {
            val adapterItemCount = listAdapter?.itemCount ?: 0
            updateItemCacheSize(1, adapterItemCount)

            // When the adapter is empty or missing the recycler is nulled and rebuilt before the
            // insert, so the first inserted row gets a rendered list to appear in.
            listAdapter?.let { adapter ->
                if (adapter.items?.isEmpty() == true) {
                    recyclerView = null
                    setupRecyclerView(this@ClassicScreenFragment)
                }
            } ?: run {
                recyclerView = null
                setupRecyclerView(this@ClassicScreenFragment)
            }

            // A pair with a position inserts the items there; without one they are appended.
            val position = it.second
            if (position != null) {
                listAdapter?.addItems(it.first, position) ?: listAdapter?.addItems(it.first)
            } else {
                listAdapter?.addItems(it.first)
            }
        }

        // When the pair carries adapter data, that data drives the change directly and the lookup
        // below is skipped.
        listViewModel.updateSubject.subscribeNonNull(compositeDisposable) { pair ->
            val modifiedItem = pair.first
            val modifiedAdapterData = pair.second

            if (modifiedAdapterData != null) {
                listAdapter?.changeItem(modifiedItem, modifiedAdapterData) ?: Unit
                return@subscribeNonNull
            }

            // Otherwise the row is found by uniqueId; an item whose id is not in the list is
            // ignored.
            listAdapter?.items?.let { list ->
                val index = list.indexOfFirst { it.uniqueId == modifiedItem.uniqueId }
                if (index >= 0) {
                    listAdapter?.changeItem(modifiedItem, index)
                }
            }
        }

        // Updates single views inside a row without rebinding it. The row is found by uniqueId and
        // its holder looked up on screen, each view found by its key tag, and the view data posted
        // to the ZPlatformUILiveData stored as that view's tag.
        listViewModel.updateWithItemsSubject.subscribeNonNull(compositeDisposable) { (keyedData, data) ->
            listAdapter?.let { adapter ->
                val position = adapter.items?.indexOfFirst {
                    it.uniqueId == keyedData.uniqueId
                } ?: -1
                // An index of -1 covers a missing row or null items. Rows off screen have no view
                // holder, so their views get nothing.
                if (position >= 0) {
                    data.forEach { viewData ->
                        recyclerView
                            ?.findViewHolderForAdapterPosition(position)
                            ?.itemView
                            ?.let { root ->
                                ItemViewBuilder.findViewByTag(root, viewData.key)
                            }
                            ?.tag
                            ?.let { it as? ZPlatformUILiveData }
                            ?.postValue?.invoke(viewData)
                    }
                }
            }
        }

        // Items are removed one at a time, in the order the subject delivers them.
        listViewModel.removeSubject.subscribeNonNull(compositeDisposable) {
            it.forEach { item -> listAdapter?.removeItem(item) }
        }

        // Live data is observed with the view lifecycle, while the subjects are held by
        // compositeDisposable.
        listViewModel.clearDataLiveData.observeNonNull(viewLifecycleOwner) {
            listAdapter?.clearItems()
        }

        // The boolean selects smooth scrolling; without a recycler the request is dropped.
        listViewModel.scrollSubject.subscribeNonNull(compositeDisposable) { (position, isSmooth) ->
            when {
                isSmooth -> recyclerView?.smoothScrollToPosition(position)
                else -> recyclerView?.scrollToPosition(position)
            }
        }

        // Each new title shows the screen's initial loader pattern if one is configured, or the
        // progress bar otherwise, and then reloads the list for that title.
        listViewModel.title.observeNonNull(viewLifecycleOwner) { title ->
            zpScreen.configuration.initialLoaderPattern?.let { showLoadingPattern(it) } ?: showProgress(true)
            listViewModel.loadListData(title)
        }

        // Both flags of the pair are passed straight to setExpanded on the app bar, when one is
        // found.
        listViewModel.flagPairSubject.subscribeNonNull(compositeDisposable) {
            view?.let { viewLocal ->
                ColorUtils2.findAppBarLayout(viewLocal)
                    ?.setExpanded(it.first, it.second)
            }
        }

        // When no more pages are expected, a visible loader is hidden; the flag is stored on the
        // adapter and later saved to viewState.
        listViewModel.loadMoreLiveData.observeNonNull(viewLifecycleOwner) {
            listAdapter?.let { adapter ->
                if (!it && adapter.loaderVisible) {
                    adapter.setLoaderVisible(false)
                }
                adapter.hasMore = it
            }
        }

        // Load results arrive here; Success only refreshes the list header, and other result types
        // are ignored.
        listViewModel.resultSubject.subscribeNonNull(compositeDisposable) { child ->
            when (child) {
                is Success -> {
                    listAdapter?.updateHeader(child.data)
                }

                is SuccessWithLoadMore -> {
                    // The collapse state is saved before setupRecyclerView, which restores it, so
                    // the app bar keeps its position across a re-render.
                    view?.let {
                        ColorUtils2.findAppBarLayout(it)?.let { tabAppBarLayout ->
                            ScreenStateUtils.saveCollapseState(tabAppBarLayout, viewState)
                        }
                    }
                    setupRecyclerView(this@ClassicScreenFragment)
                    // For a further page the cache covers old and new rows, for example 20 shown
                    // plus 20 loaded gives 40. A first page replaces all rows, sizes the cache to
                    // the page, and reports the list as rendered.
                    if (child.isLoadMore) {
                        updateItemCacheSize(child.data.size, listAdapter?.itemCount ?: 0)
                        listAdapter?.addItems(child.data)
                    } else {
                        updateItemCacheSize(child.data.size, 0)
                        listAdapter?.replaceItems(child.data)
                        listViewModel.onListRendered()
                    }
                    showProgress(false)
                }

                is FailureWithLoadMore -> {
                    // A first page that fails (a new search finding nothing) leaves none of the
                    // earlier rows; a failed further page keeps the rows already shown.
                    if (!child.isLoadMore) listAdapter?.clearItems()
                    // The failure's error state is shown and the progress bar hidden in both
                    // first-page and further-page cases.
                    showUiState(child.errorState)
                    showProgress(false)
                }

                else -> Unit
            }
        }
    }

    /**
     * The header segments are looked up once here, before any view exists, so showSegment and the
     * base class can use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        collapsingHeaderSegment =
            zpScreen.segmentsList.firstOrNull { it.segmentType == ZPlatformUIProtoConstants.ZPSegmentType.collapsingHeader }
        floatingHeaderSegment =
            zpScreen.segmentsList.firstOrNull { it.segmentType == ZPlatformUIProtoConstants.ZPSegmentType.floatingHeader }
    }

    /**
     * Inflates the screen layout and binds every wrapper by id; the lateinit wrappers require
     * these ids to exist in the inflated layout.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflateScreenLayout(inflater, container, zpScreen, savedInstanceState)

        progressBar = view.findViewById(R.id.z_platform_progress)
        emptyContainer = view.findViewById(R.id.z_platform_container_wrapper)
        listWrapper = view.findViewById(R.id.z_platform_list_wrapper)
        floatingWrapper = view.findViewById(R.id.z_platform_floating_wrapper)
        topNavigationWrapper = view.findViewById(R.id.z_platform_top_navigation_wrapper)
        rootContainer = view as ViewGroup
        bottomNavigationWrapper = view.findViewById(R.id.z_platform_bottom_navigation_wrapper)
        errorLayout = view.findViewById(R.id.z_platform_error_wrapper)
        headerWrapper = view.findViewById(R.id.z_platform_header_wrapper)

        // The lambda passed along reports whether the top navigation segment is not native.
        toolbar = ColorUtils2.findToolbar(view.findViewById(R.id.z_platform_toolbar)) { topNavSegment?.configuration?.isNative != true }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    /**
     * State goes into viewState, not outState: the layout manager state replaces any older entry,
     * then the app bar collapse state and the adapter's hasMore flag are stored. setupRecyclerView
     * reads them back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        layoutManager?.let { manager ->
            viewState?.apply {
                remove("RECYCLER_VIEW_STATE")
                putParcelable("RECYCLER_VIEW_STATE", manager.onSaveInstanceState())
            }
        }
        view?.let {
            ColorUtils2.findAppBarLayout(it)?.let { tabAppBarLayout ->
                ScreenStateUtils.saveCollapseState(tabAppBarLayout, viewState)
            }
        }

        listAdapter?.let { adapter ->
            viewState?.putBoolean("Z_PLATFORM_LIST_LOAD_MORE", adapter.hasMore)
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Inflates one segment type into its wrapper; the types not listed do nothing.
     */
    override fun showSegment(segmentType: ZPlatformUIProtoConstants.ZPSegmentType) {
        when (segmentType) {
            ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar -> {
                topNavSegment?.let { segment ->
                    if (segment.configuration.isNative) {
                        SegmentInflater.inflateToolbar(
                            this@ClassicScreenFragment,
                            toolbar,
                            "topNavigation",
                            emptyContainer
                        )
                        topNavigationWrapper.visibility = View.GONE
                        toolbar?.animateTopNavTransition(emptyContainer)
                    } else {
                        topNavigationWrapper.visibility = View.VISIBLE
                        SegmentInflater.inflateTopNavigation(
                            topNavigationWrapper,
                            segment,
                            { viewDataList: ArrayList<ZPlatformViewData> ->
                                listViewModel.bindTopNavigation(
                                    viewDataList
                                )
                            },
                            zPlatformComponentListener
                        )
                        topNavigationWrapper.animateTopNavTransition(emptyContainer)
                        toolbar?.visibility = View.GONE
                    }
                }
            }

            ZPlatformUIProtoConstants.ZPSegmentType.search -> {
                searchSegment?.let { segment ->
                    SegmentInflater.inflateSearch(
                        topNavigationWrapper,
                        segment,
                        { viewDataList: ArrayList<ZPlatformViewData> ->
                            listViewModel.bindSearch(
                                viewDataList
                            )
                        },
                        zPlatformComponentListener
                    )
                    // After search is inflated, its edit text gets focus, the caret goes to the
                    // start and the keyboard opens.
                    SegmentInflater.findEditText(topNavigationWrapper)?.apply {
                        requestFocus()
                        setSelection(0)
                        ColorUtils2.showKeyboard(this)
                    }
                }
            }

            ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar -> {
                bottomNavSegment?.let { segment ->
                    SegmentInflater.inflateBottomNavigation(
                        bottomNavigationWrapper,
                        segment,
                        { viewDataList: ArrayList<ZPlatformViewData> ->
                            listViewModel.bindBottomNavigation(
                                viewDataList
                            )
                        },
                        zPlatformComponentListener
                    )
                }
            }

            // Builds the container item straight into rootContainer, binding it through the view
            // model under a content pattern named after the segment type; without a root container
            // the call returns early.
            ZPlatformUIProtoConstants.ZPSegmentType.container -> {
                containerSegment?.let {
                    val contentPattern = ZPlatformContentPatternData(it.segmentType.name)
                    val container = rootContainer ?: return@showSegment
                    ItemViewBuilder.findSegmentItem(
                        it,
                        zPlatformAppData.viewDataProvider,
                        null
                    )?.let { item ->
                        val viewDataList = listViewModel.bindItems(
                            contentPattern,
                            ItemViewBuilder.collectViewData(
                                item,
                                zPlatformAppData.viewDataProvider
                            )
                        )
                        // Each view of the item is matched to bound data by its key, and a key
                        // with no match gets null.
                        ItemViewBuilder.addItemView(
                            item,
                            container,
                            contentPattern.uniqueId,
                            { key -> viewDataList?.firstOrNull { it.key == key } },
                            zPlatformComponentListener
                        )
                    }
                }
            }

            // Inflates the collapsing header into headerWrapper, restores the saved collapse
            // state, then animates the top navigation.
            ZPlatformUIProtoConstants.ZPSegmentType.collapsingHeader -> {
                collapsingHeaderSegment?.let { segment ->
                    val contentPattern =
                        ZPlatformContentPatternData(segment.segmentType.name)

                    headerWrapper?.let {
                        SegmentInflater.inflateSegmentByType(
                            it,
                            segment,
                            {
                                listViewModel.bindItems(
                                    contentPattern,
                                    ItemViewBuilder.collectSegmentViewData(
                                        segment,
                                        zPlatformAppData.viewDataProvider
                                    )
                                )
                            },
                            zPlatformComponentListener
                        )
                    }
                    view?.let {
                        ColorUtils2.findAppBarLayout(it)?.let { tabAppBarLayout ->
                            ScreenStateUtils.restoreCollapseState(tabAppBarLayout, viewState)
                        }
                    }

                    // The toolbar is chosen only for a native top navigation with a toolbar
                    // present; otherwise the custom wrapper animates.
                    val targetView = toolbar?.takeIf { topNavSegment?.configuration?.isNative == true } ?: topNavigationWrapper
                    targetView.animateTopNavTransition(emptyContainer)
                }
            }

            // Loads the list with no title argument; results come back through resultSubject.
            ZPlatformUIProtoConstants.ZPSegmentType.listItem -> {
                listViewModel.loadListData()
            }

            // When the view model reports no header content, an empty pattern named
            // zPlatformListHeader is set as the header so the adapter still has one.
            ZPlatformUIProtoConstants.ZPSegmentType.listHeader -> {
                val hasListHeaderContent =
                    listViewModel.getZPlatformListHeaderData(
                        ContentPatternEmitter(listViewModel),
                        StateTypeDispatcher(listViewModel)
                    )
                if (!hasListHeaderContent) {
                    listAdapter?.updateHeader(ZPlatformContentPatternData("zPlatformListHeader"))
                }
            }

            // Works like the collapsing header, but inflates into floatingWrapper and neither
            // restores collapse state nor animates.
            ZPlatformUIProtoConstants.ZPSegmentType.floatingHeader -> {
                floatingHeaderSegment?.let { segment ->
                    val contentPattern = ZPlatformContentPatternData(segment.segmentType.name)
                    floatingWrapper?.let {
                        SegmentInflater.inflateSegmentByType(
                            it, segment, {
                                listViewModel.bindItems(
                                    contentPattern,
                                    ItemViewBuilder.collectSegmentViewData(
                                        segment,
                                        zPlatformAppData.viewDataProvider
                                    )
                                )
                            }, zPlatformComponentListener
                        )
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Delivers new view data to views already inflated by showSegment, choosing the target wrapper
     * by segment type.
     */
    override fun showSegmentWithData(
        segmentType: ZPlatformUIProtoConstants.ZPSegmentType,
        viewDataList: List<ZPlatformViewData>
    ) {
        when (segmentType) {
            ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar -> {
                if (topNavSegment?.configuration?.isNative == true) {
                    // A native top navigation is refreshed through the toolbar's items; otherwise
                    // the data goes to the custom wrapper and the toolbar.
                    SegmentInflater.notifyToolbarItems(this, toolbar, viewDataList)
                } else {
                    ItemViewBuilder.dispatchViewData(
                        topNavigationWrapper,
                        toolbar,
                        viewDataList = viewDataList
                    )
                }
            }

            ZPlatformUIProtoConstants.ZPSegmentType.search -> {
                ItemViewBuilder.dispatchViewData(
                    topNavigationWrapper,
                    viewDataList = viewDataList
                )
            }

            ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar -> {
                ItemViewBuilder.dispatchViewData(
                    bottomNavigationWrapper,
                    viewDataList = viewDataList
                )
            }

            // Container data goes to both the list header container and the empty container, as
            // either may hold the container views.
            ZPlatformUIProtoConstants.ZPSegmentType.container -> {
                ItemViewBuilder.dispatchViewData(
                    listAdapter?.headerContainer, emptyContainer,
                    viewDataList = viewDataList
                )
            }

            ZPlatformUIProtoConstants.ZPSegmentType.collapsingHeader -> {
                ItemViewBuilder.dispatchViewData(
                    headerWrapper,
                    viewDataList = viewDataList
                )
            }

            ZPlatformUIProtoConstants.ZPSegmentType.floatingHeader -> {
                ItemViewBuilder.dispatchViewData(
                    floatingWrapper,
                    viewDataList = viewDataList
                )
            }

            else -> {}
        }
    }

    override fun clearViews() {
        viewCache.clear()
    }

     /**
      * Sets the recycler's view cache to items loaded plus the current count, only when the view
      * model asks for it; for example, 5 and 15 give 20.
      */
     fun updateItemCacheSize(itemsLoaded: Int, currentPosition: Int) {
        if (listViewModel.isItemCacheNeeded())
            recyclerView?.setItemViewCacheSize(itemsLoaded + currentPosition)
    }

    /**
     * References to the recycler and adapter are dropped before the base teardown.
     */
    override fun onDestroy() {
        recyclerView = null
        listAdapter = null
        super.onDestroy()
    }
}
