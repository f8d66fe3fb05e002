/*
 * Renders a screen with an editable list, built from a layout with separate wrappers for top
 * navigation, header, list rows, bottom navigation, progress and errors, and drives it through an
 * EditListViewModel. The lifecycle order matters: onCreateView binds the wrappers, initBridgeData
 * picks the list item segment and creates and binds the view model, and observeViewModel then
 * builds a ContentPatternAdapter over listWrapper and subscribes to the view model's subjects.
 * Those subjects push results back into the views: row updates, row visibility, per-view data,
 * focus requests, scroll targets and load results. showSegment and showSegmentWithData send each
 * segment type to its own wrapper. The container the adapter renders into is kept in
 * listContainer, so later events can reach rows by their position in the adapter's dataList.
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
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.sdk.navigation.data.ZPlatformUILiveData
import com.zoho.desk.platform.sdk.ui.classic.customviews.PersistentScrollView
import com.zoho.desk.platform.sdk.ui.classic.dispatchViewData
import com.zoho.desk.platform.sdk.ui.classic.findViewByKey
import com.zoho.desk.platform.sdk.ui.classic.findViewByTag
import com.zoho.desk.platform.sdk.ui.classic.focusAndSelectEnd
import com.zoho.desk.platform.sdk.ui.classic.screens.ContentPatternAdapter
import com.zoho.desk.platform.sdk.ui.classic.screens.applySegmentStyle
import com.zoho.desk.platform.sdk.ui.classic.screens.inflateBottomNavigation
import com.zoho.desk.platform.sdk.ui.classic.screens.inflateHeader
import com.zoho.desk.platform.sdk.ui.classic.screens.inflateToolbar
import com.zoho.desk.platform.sdk.ui.classic.screens.inflateTopNavigation
import com.zoho.desk.platform.sdk.ui.classic.screens.notifyToolbarItems
import com.zoho.desk.platform.sdk.ui.theme.ThemeColorResolver
import com.zoho.desk.platform.sdk.ui.util.orDefault
import com.zoho.desk.platform.sdk.ui.util.toToolbar
import com.zoho.desk.platform.sdk.ui.util.updateFocus
import com.zoho.desk.platform.sdk.ui.viewmodel.ContentPatternForwarder
import com.zoho.desk.platform.sdk.ui.viewmodel.EditListItemsLambda
import com.zoho.desk.platform.sdk.ui.viewmodel.EditListViewModel
import com.zoho.desk.platform.sdk.ui.viewmodel.StateTypeEventForwarder
import com.zoho.desk.platform.sdk.ui.viewmodel.StateTypeForwarder
import com.zoho.desk.platform.sdk.util.Failure
import com.zoho.desk.platform.sdk.util.FailureWithLoadMore
import com.zoho.desk.platform.sdk.util.FragmentProducer
import com.zoho.desk.platform.sdk.util.Success
import com.zoho.desk.platform.sdk.util.SuccessWithLoadMore
import com.zoho.desk.platform.sdk.util.ViewModelStoreProducer
import com.zoho.desk.platform.sdk.util.createViewModel
import com.zoho.desk.platform.sdk.util.observeNonNull
import com.zoho.desk.platform.sdk.util.subscribeNonNull
import com.zoho.desk.platform.sdk.view.R

import java.util.LinkedHashMap

class EditListFragment : ZPlatformScreenFragment() {

    private lateinit var editListViewModel: EditListViewModel
    /**
     * Stays null until observeViewModel builds it, and every subscriber reaches it through safe
     * calls, so row events that arrive earlier have no effect.
     */
    private var listAdapter: ContentPatternAdapter? = null
    private lateinit var adapterData: ContentPatternAdapter.AdapterData
    /**
     * Set only when zpScreen has a listItem segment; otherwise it stays unset and building the
     * adapter in observeViewModel throws.
     */
    private lateinit var listItemSegment: ZPSegment
    private lateinit var listWrapper: FrameLayout
    private lateinit var topNavigationWrapper: FrameLayout
    private var topNavigationToolbar: Toolbar? = null
    private lateinit var headerWrapper: FrameLayout
    private lateinit var bottomNavigationWrapper: FrameLayout
    private lateinit var progressWrapper: FrameLayout
    /**
     * Set by the adapter's onLayoutRendered callback. The listItemSubject and uniqueKeySubject
     * handlers treat its child index as the same position as the row's index in the adapter's
     * dataList.
     */
    private var listContainer: ViewGroup? = null
    private val childViews: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Looks for the view registered under key in the navigation, header and empty container roots,
     * then focuses it with the cursor at the end; list rows are not searched here, because
     * uniqueKeySubject handles those.
     */
    override fun handleExtraRequest(key: String) {
        val rootViews = arrayOf<ViewGroup?>(topNavigationWrapper, bottomNavigationWrapper, headerWrapper, emptyContainer)
        findViewByKey(key, *rootViews)?.let { view ->
            view.focusAndSelectEnd()
        }
    }

    override fun initBridgeData() {
        super.initBridgeData()
        // Only the first segment of type listItem is kept; any later ones are ignored.
        zpScreen.segmentsList.firstOrNull {
            it.segmentType == ZPSegmentType.listItem
        }?.let { listItemSegment = it }

        // The container segment's style goes to the empty container, and its background colour
        // also fills the progress overlay, so the overlay matches the container's background.
        containerSegment?.let {
            emptyContainer?.applySegmentStyle(it, zPlatformComponentListener)
            val bgColor = ThemeColorResolver.getColorFromId(
                it.style.bgColorId,
                zPlatformAppData.zPlatformThemeData,
            )
            // When no colour resolves for the id, progressWrapper keeps its current background.
            bgColor?.let { colorInt ->
                progressWrapper.setBackgroundColor(colorInt.toInt())
            }
        }

        // The view model is scoped to this fragment's own ViewModelStore and built with
        // viewModelFactory. Assigning it to the inherited viewModel lets inherited code work on
        // the same instance.
        editListViewModel = createViewModel(
            this,
            EditListViewModel::class,
            ViewModelStoreProducer(FragmentProducer(this))
        ) { viewModelFactory }
        viewModel = editListViewModel
        // The bridge has to be obtained from the registry before bindBridge is called on it.
        editListViewModel.getOrCreateBridge(zPlatformAppData.bridgeRegistry, zpScreen, argumentBundle)
        editListViewModel.bindBridge()
    }

    override fun observeViewModel() {
        super.observeViewModel()

        // Must run after initBridgeData and onCreateView: it reads editListViewModel, listItemSegment and
        // listWrapper, all lateinit, and throws if any is still unset.
        adapterData = ContentPatternAdapter.AdapterData(
            getItems = { recordId, itemList -> editListViewModel.bindListItem(recordId, itemList) },
            getSectionItems = { recordId, itemList -> editListViewModel.bindSectionItem(recordId, itemList) },
            onLayoutRendered = { container ->
                listContainer = container
                editListViewModel.onListRendered()
            },
            componentListener = zPlatformComponentListener
        )
        // The container segment acts as the list header, the listItem segment as the row template
        // and the section header segment for sections; rows render inside listWrapper.
        listAdapter = ContentPatternAdapter(
            parent = listWrapper,
            headerSegment = containerSegment,
            itemSegmentData = listItemSegment,
            sectionSegment = sectionHeaderSegment,
            adapterData = adapterData
        )

        // Each non-null title starts a load. It shows the configured initial loader pattern, or
        // else the progress overlay, then requests list data; the outcome arrives later on
        // resultSubject.
        editListViewModel.title.observeNonNull(viewLifecycleOwner) {
            zpScreen.configuration.initialLoaderPattern?.let { type ->
                showLoadingPattern(type)
            } ?: showProgress(true)
            editListViewModel.getZPlatformEditListData(EditListItemsLambda(editListViewModel), StateTypeForwarder(editListViewModel))
        }

        // Updates one row. When a position comes with the data, that index is used as given.
        // Otherwise the row is found by uniqueId: with ids [a, b, c] and data for c, index 2 is
        // updated, and an unknown id (index -1) is dropped.
        editListViewModel.itemPositionSubject.subscribeNonNull(compositeDisposable) { pair ->
            val data = pair.first
            val itemPosition = pair.second
            if (itemPosition != null) {
                listAdapter?.updateItem(data, itemPosition)
            } else {
                listAdapter?.dataList?.indexOfFirst { it.uniqueId == data.uniqueId }?.takeIf { it >= 0 }?.let { index ->
                    listAdapter?.updateItem(data, index)
                }
            }
        }

        // Rows are matched by uniqueId through holdersById, and ids with no holder are skipped. A
        // true flag sets each matched row's parent to GONE and a false flag sets it to VISIBLE.
        editListViewModel.listVisibilitySubject.subscribeNonNull(compositeDisposable) { (data, show) ->
            data.forEach { cpData ->
                listAdapter?.holdersById?.get(cpData.uniqueId)?.parent?.visibility = if (show) View.GONE else View.VISIBLE
            }
        }

        // Sends one view's data into a rendered row, using the row's dataList index as the child
        // index in listContainer. Nothing happens when the id is unknown (-1) or the index is at
        // or beyond childCount, as with a container not rendered yet. The found view's tag must be
        // a ZPlatformUILiveData, and any other tag is ignored.
        editListViewModel.listItemSubject.subscribeNonNull(compositeDisposable) { (id, viewData) ->
            val position = listAdapter?.dataList?.indexOfFirst { it.uniqueId == id } ?: return@subscribeNonNull
            val childCount = listContainer?.childCount.orDefault()
            (position.takeIf { it in 0 until childCount })
                ?.let { listContainer?.getChildAt(it) }
                ?.findViewByTag(viewData.key)
                ?.tag?.let { liveData ->
                    (liveData as? ZPlatformUILiveData)?.postValue?.invoke(viewData)
                }
        }

        // Uses the same id-to-child lookup as listItemSubject, but focuses the view tagged with
        // key and puts the cursor at the end.
        editListViewModel.uniqueKeySubject.subscribeNonNull(compositeDisposable) { (id, key) ->
            val position = listAdapter?.dataList?.indexOfFirst { it.uniqueId == id } ?: return@subscribeNonNull
            val childCount = listContainer?.childCount.orDefault()
            (position.takeIf { it in 0 until childCount })
                ?.let { listContainer?.getChildAt(it) }
                ?.findViewByTag(key)?.focusAndSelectEnd()
        }

        // listItemPosition counts from 1: position 1 maps to dataList[0], while 0 or a position
        // past the end does nothing. The scroll target is the y offset of the row holder's parent
        // view.
        editListViewModel.scrollPositionSubject.subscribeNonNull(compositeDisposable) { (listItemPosition, showHeader) ->
            view?.findViewById<PersistentScrollView>(R.id.z_platform_edit_list_scroll_view)?.let { scrollView ->
                listAdapter?.let { adapter ->
                    adapter.dataList.getOrNull(listItemPosition - 1)?.let { viewData ->
                        adapter.holdersById[viewData.uniqueId]?.parent?.let { view ->
                            val scrollY = view.y.toInt()
                            // Scrolling is animated when showHeader is true and immediate
                            // otherwise.
                            if (showHeader) {
                                scrollView.smoothScrollTo(DEFAULT_POSITION, scrollY)
                            } else {
                                scrollView.scrollTo(DEFAULT_POSITION, scrollY)
                            }
                            scrollView.updateFocus(false)
                        }
                    }
                }
            }
        }

        // Success only renders the header and Failure is ignored. SuccessWithLoadMore replaces the
        // list rows and clears the error and progress. FailureWithLoadMore shows the error state
        // and hides progress.
        editListViewModel.resultSubject.subscribeNonNull(compositeDisposable) { result ->
            when(result) {
                is Success -> {
                    renderHeader(result.data)
                }
                is Failure -> { }
                is SuccessWithLoadMore -> {
                    listAdapter?.setData(result.data)
                    hideErrorLayout()
                    showProgress(false)
                }
                is FailureWithLoadMore -> {
                    showUiState(result.errorState)
                    showProgress(false)
                }
            }
        }
    }

    /**
     * Does nothing when the screen has no list header segment. Otherwise it inflates the header
     * into headerWrapper and asks the view model to bind each inflated view list against data.
     */
    fun renderHeader(data: ZPlatformContentPatternData) {
        listHeaderSegment?.let { headerSegment ->
            headerWrapper.inflateHeader(headerSegment, { viewDataList ->
                editListViewModel.bindItems(data, viewDataList)
            }, zPlatformComponentListener)
        }
    }

    /**
     * Binds every lateinit wrapper, so it has to run before observeViewModel and showSegment use
     * them. The root view's id comes from the hashCode of the screen's rUid.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.zplatform_fragment_edit_list, container, false).also { v ->
            v.id = zpScreen.rUid.hashCode()
            progressBar = v.findViewById(R.id.zplatform_progress)
            emptyContainer = v.findViewById(R.id.container_wrapper)
            listWrapper = v.findViewById(R.id.list_wrapper)
            topNavigationWrapper = v.findViewById(R.id.top_navigation_wrapper)
            val toolbarWrapper = v.findViewById<View>(R.id.top_navigation_toolbar_wrapper)
            // The lambda given to toToolbar is true unless the top navigation segment is native,
            // including when there is no such segment.
            topNavigationToolbar = toolbarWrapper.toToolbar { topNavSegment?.configuration?.isNative != true }
            headerWrapper = v.findViewById(R.id.header_wrapper)
            bottomNavigationWrapper = v.findViewById(R.id.bottom_navigation_wrapper)
            progressWrapper = v.findViewById(R.id.z_platform_progress_wrapper)
            errorLayout = v.findViewById(R.id.error_wrapper)
        }
    }

    override fun showSegment(segmentType: ZPSegmentType) {
        when (segmentType) {
            // A native top navigation fills the toolbar and hides the custom wrapper. A non-native
            // one does the reverse: it inflates the segment into topNavigationWrapper and hides
            // the toolbar.
            ZPSegmentType.topNavigationBar -> {
                topNavSegment?.let { topNavSegment ->
                    if (topNavSegment.configuration.isNative) {
                        inflateToolbar(
                            topNavigationToolbar,
                            "topNavigation",
                            emptyContainer,
                        )
                        topNavigationWrapper.visibility = View.GONE
                    } else {
                        topNavigationWrapper.visibility = View.VISIBLE
                        topNavigationToolbar?.visibility = View.GONE
                        topNavigationWrapper.inflateTopNavigation(topNavSegment, { viewDataList ->
                            editListViewModel.bindTopNavigation(viewDataList)
                        }, zPlatformComponentListener)
                    }
                }
            }
            ZPSegmentType.bottomNavigationBar -> {
                bottomNavSegment?.let { bottomNavSegment ->
                    bottomNavigationWrapper.inflateBottomNavigation(bottomNavSegment, { viewDataList ->
                        editListViewModel.bindBottomNavigation(viewDataList)
                    }, zPlatformComponentListener)
                }
            }
            // Requests the list data again through the same call the title observer uses, but
            // without showing a loader first.
            ZPSegmentType.listItem -> {
                editListViewModel.getZPlatformEditListData(EditListItemsLambda(editListViewModel), StateTypeForwarder(editListViewModel))
            }
            // When the view model reports false, a placeholder ZPlatformContentPatternData keyed
            // "zPlatformListHeader" is used, so the header is still inflated once.
            ZPSegmentType.listHeader -> {
                val hasListHeaderListener = editListViewModel.getZPlatformListHeaderData(
                    ContentPatternForwarder(editListViewModel),
                    StateTypeEventForwarder(editListViewModel)
                )

                if (!hasListHeaderListener) {
                    renderHeader(ZPlatformContentPatternData("zPlatformListHeader"))
                }
            }
            else -> {}
        }
    }

    override fun showSegmentWithData(segmentType: ZPSegmentType, viewDataList: List<ZPlatformViewData>) {
        when (segmentType) {
            // Native top navigation sends its view data to the toolbar items; otherwise the data
            // is dispatched into the custom wrapper's views.
            ZPSegmentType.topNavigationBar -> {
                (topNavSegment?.configuration?.isNative == true).takeIf { it }?.let {
                    notifyToolbarItems(topNavigationToolbar, viewDataList)
                } ?: run {
                    arrayOf<ViewGroup?>(topNavigationWrapper).dispatchViewData(viewDataList)
                }
            }
            ZPSegmentType.bottomNavigationBar -> {
                arrayOf<ViewGroup?>(bottomNavigationWrapper).dispatchViewData(viewDataList)
            }
            // Container data is sent to both the empty container and the header wrapper, so
            // matching keys in either are updated.
            ZPSegmentType.container -> {
                arrayOf<ViewGroup?>(emptyContainer, headerWrapper).dispatchViewData(viewDataList)
            }
            else -> {}
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        childViews.clear()
    }

    override fun clearViews() {
        childViews.clear()
    }

    /**
     * Shows or hides the full progress overlay together with the inherited progress handling.
     */
    override fun showProgress(shouldShow: Boolean) {
        super.showProgress(shouldShow)
        progressWrapper.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    /**
     * The reference to the rendered rows is released in onDestroy, before the superclass runs; it
     * is not cleared in onDestroyView.
     */
    override fun onDestroy() {
        listContainer = null
        super.onDestroy()
    }

    companion object {
        /**
         * Every scroll uses this as the x coordinate, so the list only moves vertically.
         */
        private const val DEFAULT_POSITION = 0
    }

}
