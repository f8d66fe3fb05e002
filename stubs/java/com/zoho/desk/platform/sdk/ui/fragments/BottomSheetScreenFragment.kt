// Stands in for the UI platform's missing action-sheet screen: the screen's top navigation, search and list in a bottom sheet, fed by a bottom-sheet data bridge; written from its callers and the other screens.
package com.zoho.desk.platform.sdk.ui.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zoho.desk.platform.binder.core.ZPlatformBottomSheetDataBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.sdk.ui.classic.ItemViewBuilder
import com.zoho.desk.platform.sdk.ui.classic.focusAndSelectEnd
import com.zoho.desk.platform.sdk.ui.classic.recyclerview.RecyclerSegmentRenderer
import com.zoho.desk.platform.sdk.ui.classic.recyclerview.adapter.PatternListAdapter
import com.zoho.desk.platform.sdk.ui.classic.screens.ScreenStateUtils
import com.zoho.desk.platform.sdk.ui.classic.screens.SegmentInflater
import com.zoho.desk.platform.sdk.ui.viewmodel.BottomSheetViewModel
import com.zoho.desk.platform.sdk.util.FailureWithLoadMore
import com.zoho.desk.platform.sdk.util.SuccessWithLoadMore
import com.zoho.desk.platform.sdk.util.createViewModel
import com.zoho.desk.platform.sdk.util.observeNonNull
import com.zoho.desk.platform.sdk.util.subscribeNonNull
import com.zoho.desk.platform.sdk.view.R

class BottomSheetScreenFragment : ZPlatformScreenFragment() {

    private lateinit var sheetViewModel: BottomSheetViewModel
    var recyclerView: RecyclerView? = null
    var listItemSegment: ZPlatformUIProto.ZPSegment? = null
    private var listAdapter: PatternListAdapter? = null
    private lateinit var topNavigationWrapper: LinearLayout
    private lateinit var listWrapper: FrameLayout
    private var sheetBehavior: BottomSheetBehavior<View>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listItemSegment = zpScreen.segmentsList.find { it.segmentType == ZPSegmentType.listItem }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val root = CoordinatorLayout(context).apply {
            // A tap outside the sheet closes the screen.
            setBackgroundColor(0x66000000)
            setOnClickListener { goBackActivity() }
        }
        val sheet = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            isClickable = true
            setBackgroundColor(Color.WHITE)
        }
        topNavigationWrapper = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        listWrapper = FrameLayout(context)
        errorLayout = FrameLayout(context).apply { visibility = View.GONE }
        val progress = FrameLayout(context).apply {
            id = R.id.z_platform_progress_layout
            visibility = View.GONE
        }
        sheet.addView(topNavigationWrapper)
        sheet.addView(listWrapper, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        sheet.addView(errorLayout)
        sheet.addView(progress)
        val behavior = BottomSheetBehavior<View>().apply {
            isHideable = true
            state = when (zpScreen.configuration.detentState) {
                ZPlatformUIProto.ZPScreen.ZPScreenConfiguration.ZPDetentState.halfExpandable -> BottomSheetBehavior.STATE_HALF_EXPANDED
                else -> BottomSheetBehavior.STATE_EXPANDED
            }
            addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    viewState?.putInt("Z_PLATFORM_BOTTOM_SHEET_STATE", newState)
                    viewModel?.let { (it as? BottomSheetViewModel)?.onStateChanged(newState) }
                    when (newState) {
                        BottomSheetBehavior.STATE_EXPANDED -> (viewModel as? BottomSheetViewModel)?.onExpanded()
                        BottomSheetBehavior.STATE_HIDDEN -> goBackActivity()
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })
        }
        sheetBehavior = behavior
        root.addView(sheet, CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            this.behavior = behavior
        })
        return root
    }

    /** Puts the sheet in the given BottomSheetBehavior state (the state a restored screen had). */
    fun applyBottomSheetState(state: Int) {
        sheetBehavior?.state = state
    }

    override fun initBridgeData() {
        super.initBridgeData()
        sheetViewModel = createViewModel { viewModelFactory }
        viewModel = sheetViewModel
        if (sheetViewModel.dataBridge == null) {
            sheetViewModel.dataBridge = zPlatformAppData.getBridgeRegistry()
                .createBridge<ZPlatformBottomSheetDataBridge>(zpScreen, argumentBundle)
        }
        sheetViewModel.attachBridges(sheetViewModel.dataBridge)
    }

    override fun observeViewModel() {
        super.observeViewModel()
        ScreenStateUtils.getBottomSheetState(this)
        val segment = listItemSegment
        if (segment != null) {
            val adapter = PatternListAdapter(
                null, segment, sectionHeaderSegment,
                PatternListAdapter.AdapterData(
                    getItems = { data, items -> sheetViewModel.bindListItem(data, items) },
                    getSectionItems = { data, items -> sheetViewModel.bindSectionItem(data, items) },
                    getHeaderItems = null,
                    componentListener = zPlatformComponentListener,
                    loadMoreListener = null,
                    loadMoreOffSet = sheetViewModel.loadMoreOffset,
                    listStyle = segment.style.listStyle
                )
            )
            adapter.diffUtil = sheetViewModel.getDiffUtil()
            listAdapter = adapter
            RecyclerSegmentRenderer.renderRecycler(
                listWrapper, containerSegment, segment, adapter,
                ScreenStateUtils.createLayoutManager(adapter.adapterData, requireContext(), viewState),
                RecyclerLayoutUpdater(this), zpScreen
            )
        }
        // The bridge asks for a (re)load by refreshing, which posts a title.
        sheetViewModel.title.observeNonNull(viewLifecycleOwner) {
            sheetViewModel.loadListData(false)
        }
        sheetViewModel.resultSubject.subscribeNonNull(compositeDisposable) { result ->
            when (result) {
                is SuccessWithLoadMore -> {
                    if (result.isLoadMore) listAdapter?.addItems(result.data) else listAdapter?.replaceItems(result.data)
                    hideErrorLayout()
                    showProgress(false)
                }
                is FailureWithLoadMore -> {
                    showUiState(result.errorState)
                    showProgress(false)
                }
                else -> {}
            }
        }
        sheetViewModel.insertSubject.subscribeNonNull(compositeDisposable) { (items, position) ->
            if (position != null) listAdapter?.addItems(items, position) else listAdapter?.addItems(items)
        }
        sheetViewModel.removeSubject.subscribeNonNull(compositeDisposable) { removed ->
            removed.forEach { listAdapter?.removeItem(it) }
        }
        sheetViewModel.clearDataLiveData.observeNonNull(viewLifecycleOwner) {
            listAdapter?.clearItems()
        }
    }

    override fun showSegment(segmentType: ZPSegmentType) {
        when (segmentType) {
            ZPSegmentType.topNavigationBar -> topNavSegment?.let { segment ->
                SegmentInflater.inflateTopNavigation(topNavigationWrapper, segment, { items ->
                    @Suppress("UNCHECKED_CAST")
                    TopNavigationBinder(this)(items) as? ArrayList<ZPlatformViewData>
                }, zPlatformComponentListener)
            }
            ZPSegmentType.search -> searchSegment?.let { segment ->
                SegmentInflater.inflateSearch(topNavigationWrapper, segment, { items ->
                    @Suppress("UNCHECKED_CAST")
                    SearchBinder(this)(items) as? ArrayList<ZPlatformViewData>
                }, zPlatformComponentListener)
            }
            ZPSegmentType.listItem -> sheetViewModel.loadListData()
            else -> {}
        }
    }

    override fun showSegmentWithData(segmentType: ZPSegmentType, viewDataList: List<ZPlatformViewData>) {
        when (segmentType) {
            ZPSegmentType.topNavigationBar, ZPSegmentType.search ->
                ItemViewBuilder.dispatchViewData(topNavigationWrapper, viewDataList = viewDataList)
            else -> {}
        }
    }

    override fun handleExtraRequest(extraRequest: String) {
        ItemViewBuilder.findViewByKey(extraRequest, topNavigationWrapper, listWrapper)?.focusAndSelectEnd()
    }
}
