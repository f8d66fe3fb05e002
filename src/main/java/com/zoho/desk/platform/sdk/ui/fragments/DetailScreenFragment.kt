/*
 * Shows a detail screen built from the screen description's segments: top and bottom navigation, a
 * main container, and optional collapsing or floating headers. onCreate finds the header segments,
 * and onCreateView looks up the wrapper views. initBridgeData creates the DetailViewModel.
 * showSegment inflates each segment and showSegmentWithData pushes view data into the wrapper that
 * matches it. observeViewModel subscribes to the view model's streams, and a successful result
 * renders the container segment into emptyContainer. dynamicContainer is set once the layout has
 * rendered and is checked first when looking up views. viewState carries the app bar's collapse
 * state between onSaveInstanceState and the later restores.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPSegment
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType.collapsingHeader
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType.floatingHeader
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar
import com.zoho.desk.platform.sdk.navigation.data.ZPlatformUILiveData
import com.zoho.desk.platform.sdk.ui.classic.ItemViewBuilder
import com.zoho.desk.platform.sdk.ui.classic.customviews.PersistentScrollView
import com.zoho.desk.platform.sdk.ui.classic.focusAndSelectEnd
import com.zoho.desk.platform.sdk.ui.classic.inflateScreenLayout
import com.zoho.desk.platform.sdk.ui.classic.screens.DetailAdapterData
import com.zoho.desk.platform.sdk.ui.classic.screens.ScreenLayoutUtils
import com.zoho.desk.platform.sdk.ui.classic.screens.ScreenStateUtils
import com.zoho.desk.platform.sdk.ui.classic.screens.SegmentInflater
import com.zoho.desk.platform.sdk.ui.util.ColorUtils2
import com.zoho.desk.platform.sdk.ui.viewmodel.DetailViewModel
import com.zoho.desk.platform.sdk.util.Failure
import com.zoho.desk.platform.sdk.util.Success
import com.zoho.desk.platform.sdk.util.createViewModel
import com.zoho.desk.platform.sdk.util.observeNonNull
import com.zoho.desk.platform.sdk.util.subscribeNonNull
import com.zoho.desk.platform.sdk.view.R

internal class DetailScreenFragment: ZPlatformScreenFragment() {

    /**
     * First floatingHeader segment of the screen, picked in onCreate; when null, the
     * floatingHeader branch of showSegment does nothing.
     */
    private var floatingHeaderSegment: ZPSegment? = null
    /**
     * True when the screen has a collapsing or floating header. It decides which view id becomes
     * emptyContainer and is passed to renderSegment.
     */
    private var hasHeaderSegment = false

    /**
     * Typed reference to the same object that initBridgeData assigns to the base viewModel. It is
     * lateinit, so showSegment and observeViewModel throw if they run before initBridgeData.
     */
    private lateinit var viewModel3: DetailViewModel
    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var topNavigationWrapper: ViewGroup
    lateinit var bottomNavigationWrapper: FrameLayout
    /**
     * Nullable, so a layout without the header or floating wrapper id leaves these null and the
     * header branches skip inflation.
     */
    var headerWrapper: FrameLayout? = null
    var floatingWrapper: FrameLayout? = null
    var containerWrapper: ViewGroup? = null
    var toolbar: Toolbar? = null
    /**
     * Set by the onLayoutRendered callback of detailAdapterData. Header items and extra requests
     * look here first, and onDestroy clears it.
     */
    private var dynamicContainer: ViewGroup? = null
    /**
     * Built in observeViewModel and handed to renderSegment each time a Success result arrives.
     */
    lateinit var detailAdapterData: DetailAdapterData

    /**
     * Calls super first, then styles emptyContainer from the container segment; the styling is
     * skipped if either is null.
     */
    override fun initBridgeData() {
        super.initBridgeData()
        containerSegment?.let { seg ->
            emptyContainer?.let { cont ->
                SegmentInflater.applySegmentStyle(cont, seg, zPlatformComponentListener)
            }
        }
        // Must run before the bridge is set up, because setupBridge and every later subscription
        // go through viewModel3.
        viewModel3 = createViewModel<DetailViewModel> { viewModelFactory }
        viewModel = viewModel3
        viewModel3.setupBridge(zPlatformAppData.getBridgeRegistry(), zpScreen, argumentBundle)
    }

    /**
     * Searches the top and bottom navigation wrappers, dynamicContainer and emptyContainer for a
     * view with this key. A match gets focus with the selection at its end; with no match nothing
     * happens.
     */
    override fun handleExtraRequest(viewKey: String) {
        ItemViewBuilder.findViewByKeyInGroups(
            viewKey,
            arrayOf<ViewGroup?>(topNavigationWrapper, bottomNavigationWrapper, dynamicContainer, emptyContainer)
        )?.let {
            it.focusAndSelectEnd()
        }
    }

    override fun showSegment(segmentType: ZPlatformUIProtoConstants.ZPSegmentType) {
        when(segmentType) {
            topNavigationBar -> {
                topNavSegment?.let { segment ->
                    if (segment.configuration.isNative) {
                        SegmentInflater.inflateToolbar(this, toolbar, "topNavigation", emptyContainer)
                        topNavigationWrapper.visibility = View.GONE
                    } else {
                        topNavigationWrapper.visibility = View.VISIBLE
                        SegmentInflater.inflateTopNavigation(
                            topNavigationWrapper, segment,
                            { items -> viewModel3.bindTopNavigation(items) },
                            zPlatformComponentListener
                        )
                    }
                    // Runs in both branches, so the container moves to match whichever top
                    // navigation is in use.
                    animateTopNavTransition(topNavigationWrapper, containerWrapper)
                }
            }
            bottomNavigationBar -> {
                bottomNavSegment?.let { segment ->
                    SegmentInflater.inflateBottomNavigation(
                        bottomNavigationWrapper, segment,
                        { items -> viewModel3.bindBottomNavigation(items) }, zPlatformComponentListener
                    )
                }
            }
            // Showing the container only asks for header data; the actual rendering happens when
            // resultSubject emits Success.
            ZPlatformUIProtoConstants.ZPSegmentType.container -> {
                viewModel3.loadHeaderData()
            }
            collapsingHeader -> {
                collapsingHeaderSegment?.let { segment ->
                    val contentData = ZPlatformContentPatternData(segment.segmentType.name)
                    headerWrapper?.let { wrapper ->
                        SegmentInflater.inflateSegmentByType(
                            wrapper, segment,
                            { _ ->
                                viewModel3.bindItems(
                                    contentData,
                                    ItemViewBuilder.buildSegmentItems(segment, zPlatformAppData.uiConfig)
                                )
                            },
                            zPlatformComponentListener
                        )
                    }
                    // Restores the collapse state after the header is inflated, pairing with
                    // saveCollapseState in onSaveInstanceState.
                    view?.let {
                        ColorUtils2.findAppBarLayout(it)?.let { appBar ->
                            ScreenStateUtils.restoreCollapseState(appBar, viewState)
                        }
                    }
                }
            }
            floatingHeader -> {
                floatingHeaderSegment?.let { segment ->
                    val contentData = ZPlatformContentPatternData(segment.segmentType.name)
                    floatingWrapper?.let { wrapper ->
                        SegmentInflater.inflateSegmentByType(
                            wrapper, segment,
                            { _ ->
                                viewModel3.bindItems(
                                    contentData,
                                    ItemViewBuilder.buildSegmentItems(segment, zPlatformAppData.uiConfig)
                                )
                            },
                            zPlatformComponentListener
                        )
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Routes new view data to the wrapper group that matches the segment type; the segment types
     * not listed are ignored.
     */
    override fun showSegmentWithData(
        segmentType: ZPlatformUIProtoConstants.ZPSegmentType,
        viewDataList: List<ZPlatformViewData>
    ) {
        when(segmentType) {
            ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar -> {
                // The == true check sends a missing topNavSegment or configuration to the wrapper
                // branch instead of the toolbar.
                if (topNavSegment?.configuration?.isNative == true) {
                    SegmentInflater.notifyToolbarItems(this, toolbar, viewDataList)
                } else {
                    ItemViewBuilder.dispatchViewData(arrayOf<ViewGroup?>(topNavigationWrapper), viewDataList)
                }
            }
            ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar -> {
                ItemViewBuilder.dispatchViewData(arrayOf<ViewGroup?>(bottomNavigationWrapper), viewDataList)
            }
            ZPlatformUIProtoConstants.ZPSegmentType.container -> {
                // Container data is sent to both dynamicContainer and emptyContainer, so it
                // reaches views before and after the dynamic layout exists.
                ItemViewBuilder.dispatchViewData(arrayOf<ViewGroup?>(dynamicContainer, emptyContainer), viewDataList)
            }
            ZPlatformUIProtoConstants.ZPSegmentType.collapsingHeader -> {
                ItemViewBuilder.dispatchViewData(arrayOf<ViewGroup?>(headerWrapper), viewDataList)
            }
            ZPlatformUIProtoConstants.ZPSegmentType.floatingHeader -> {
                ItemViewBuilder.dispatchViewData(arrayOf<ViewGroup?>(floatingWrapper), viewDataList)
            }
            else -> {}
        }
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // A null item list from the adapter is bound as an empty list, so bindItems never receives
        // null.
        detailAdapterData = DetailAdapterData(
            getDetailItems = { content, items -> viewModel3.bindItems(content, items ?: arrayListOf()) },
            onLayoutRendered = { dynamicContainer = it },
            componentListener = zPlatformComponentListener.copy(
                fragmentManager = childFragmentManager, lifeCycle = lifecycle
            )
        )
        // On every non-null title, shows the configured initial loader pattern, or the progress
        // bar when the let yields null (as with no pattern), then reloads the header data.
        viewModel3.title.observeNonNull(viewLifecycleOwner) {
            zpScreen.configuration.initialLoaderPattern?.let {
                showLoadingPattern(it)
            } ?: showProgress(true)
            viewModel3.loadHeaderData()
        }
        // The pair's first value is the expanded flag and its second the animate flag passed to
        // AppBarLayout.setExpanded. Nothing happens if no app bar is found.
        viewModel3.flagPairSubject.subscribeNonNull(compositeDisposable) {
            view?.let { view ->
                ColorUtils2.findAppBarLayout(view)?.let { appBar ->
                    appBar.setExpanded(it.first, it.second)
                }
            }
        }
        // Reports the window Y position of the requested view in the container back to the caller
        viewModel3.segmentUpdateSubject.subscribeNonNull(compositeDisposable) { (segmentType, viewData, onChanged) ->
            when(segmentType) {
                ZPlatformUIProtoConstants.ZPSegmentType.container -> {
                    // Only emptyContainer is searched. If no view matches the key, onChanged
                    // receives 0.
                    val viewLocation = listOf(emptyContainer)
                    var locationY = 0
                    viewLocation.forEach { container ->
                        container?.let {
                            ItemViewBuilder.findViewByTag(it, viewData?.key ?: "")?.let { contentPatternContainer ->
                                val location = IntArray(2)
                                // getLocationInWindow fills [x, y], so index 1 is the window Y.
                                // For example, a view whose top is at window y 240 reports 240.
                                contentPatternContainer.getLocationInWindow(location)
                                locationY = location[1]
                                return@forEach
                            }
                        }
                    }
                    onChanged(locationY)
                }
                else -> {}
            }
        }
        // The item's first and second values are the x and y targets and its third chooses a
        // smooth or an instant scroll. A null lookup result skips the scroll.
        viewModel3.scrollToItemSubject.subscribeNonNull(compositeDisposable) { (item, viewKey) ->
            val v = ItemViewBuilder.findViewByKey(viewKey, emptyContainer)
            (v as PersistentScrollView?)?.let {
                if(item.third) it.smoothScrollTo(item.first.toInt(), item.second.toInt()) else it.scrollTo(item.first.toInt(), item.second.toInt())
            }
        }
        // Each header item is matched by key in dynamicContainer, falling back to emptyContainer
        // until the layout has rendered. Only views tagged with ZPlatformUILiveData receive the
        // item, through postValue.
        viewModel3.headerItemsSubject.subscribeNonNull(compositeDisposable) { items ->
            items.forEach { item ->
                val targetContainer = dynamicContainer ?: emptyContainer
                targetContainer?.let { targetContainer ->
                    ItemViewBuilder.findViewByTag(targetContainer, item.key)?.let {
                        (it.tag as? ZPlatformUILiveData)?.postValue?.invoke(item)
                    }
                }
            }
        }
        viewModel3.resultSubject.subscribeNonNull(compositeDisposable) { response ->
            when (response) {
                is Success -> {
                    // Renders the container segment with the response data. The top-navigation
                    // animation also runs only when containerSegment exists.
                    containerSegment?.let { seg ->
                        emptyContainer?.let { container ->
                            ScreenLayoutUtils.renderSegment(
                                container,
                                seg,
                                response.data,
                                detailAdapterData,
                                hasHeaderSegment
                            )
                        }
                        // Animates the toolbar when the top navigation is native, and the custom
                        // wrapper otherwise.
                        val topNav = toolbar?.takeIf { topNavSegment?.configuration?.isNative == true } ?: topNavigationWrapper
                        animateTopNavTransition(topNav, containerWrapper)
                    }
                    // On success the error layout and the progress bar are hidden whether or not a
                    // container segment exists, and the app bar collapse state is restored.
                    hideErrorLayout()
                    showProgress(false)
                    view?.let { view ->
                        ColorUtils2.findAppBarLayout(view)?.let {
                            ScreenStateUtils.restoreCollapseState(it, viewState)
                        }
                    }
                }
                is Failure -> {
                    // Shows the error state from the failure and stops the progress bar; the
                    // content already rendered is left in place.
                    showUiState(response.errorState)
                    showProgress(false)
                }
                else -> {}
            }
        }
    }

    /**
     * Header segments are resolved here, before onCreateView, because hasHeaderSegment chooses
     * which view id becomes emptyContainer.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        collapsingHeaderSegment = zpScreen.segmentsList.firstOrNull { it.segmentType == collapsingHeader }
        floatingHeaderSegment = zpScreen.segmentsList.firstOrNull { it.segmentType == floatingHeader }
        hasHeaderSegment = collapsingHeaderSegment != null || floatingHeaderSegment != null
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflateScreenLayout(inflater, container, zpScreen, savedInstanceState)
        progressBar = view.findViewById(R.id.z_platform_progress)
        containerWrapper = view.findViewById(R.id.z_platform_container_wrapper)
        // With a header, content goes into the content wrapper inside the scrolling layout;
        // without one, the container wrapper itself is used.
        emptyContainer = view.findViewById(
            if (hasHeaderSegment) R.id.z_platform_content_wrapper
            else R.id.z_platform_container_wrapper
        )
        topNavigationWrapper = view.findViewById(R.id.z_platform_top_navigation_wrapper)
        bottomNavigationWrapper = view.findViewById(R.id.z_platform_bottom_navigation_wrapper)
        errorLayout = view.findViewById(R.id.z_platform_error_wrapper)
        headerWrapper = view.findViewById(R.id.z_platform_header_wrapper)
        floatingWrapper = view.findViewById(R.id.z_platform_floating_wrapper)
        drawerLayout = view.findViewById(R.id.z_platform_drawer_layout)
        // The lambda is true unless the top navigation segment is native, which includes the case
        // where topNavSegment is null.
        toolbar = ColorUtils2.createToolbar(view.findViewById<Toolbar>(R.id.z_platform_toolbar)) {
            topNavSegment?.configuration?.isNative != true
        }
        return view
    }

    /**
     * Saves the app bar collapse state into viewState before calling super, so showSegment and a
     * later Success result can restore it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        view?.let {
            ColorUtils2.findAppBarLayout(it)?.let { appBar ->
                ScreenStateUtils.saveCollapseState(appBar, viewState)
            }
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Drops the reference to the rendered layout so the fragment keeps no view from a destroyed
     * layout.
     */
    override fun onDestroy() {
        dynamicContainer = null
        super.onDestroy()
    }
}
