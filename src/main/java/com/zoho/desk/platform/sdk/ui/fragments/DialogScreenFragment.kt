/*
 * Shows a screen as an Android dialog rather than inline content. initBridgeData builds the
 * DetailViewModel. observeViewModel then wires its title, header and result streams. When the
 * title emits, a loader appears and header data loads. A successful result renders the container
 * segment into a fresh FrameLayout inside a Dialog, while native container segments become a
 * platform AlertDialog whose buttons report back to the view model. The dialog field is shared by
 * the show, dismiss and lifecycle paths: onStop hides it and onResume shows it again.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.uiConstants.ZPlatformAlertDialog
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.sdk.navigation.data.ZPlatformUILiveData
import com.zoho.desk.platform.sdk.ui.classic.findViewByKey
import com.zoho.desk.platform.sdk.ui.classic.findViewByTag
import com.zoho.desk.platform.sdk.ui.classic.focusAndSelectEnd
import com.zoho.desk.platform.sdk.ui.classic.screens.DetailAdapterData
import com.zoho.desk.platform.sdk.ui.classic.screens.ScreenLayoutUtils
import com.zoho.desk.platform.sdk.ui.classic.screens.SegmentInflater
import com.zoho.desk.platform.sdk.ui.viewmodel.DetailViewModel
import com.zoho.desk.platform.sdk.util.FragmentProducer
import com.zoho.desk.platform.sdk.util.Failure
import com.zoho.desk.platform.sdk.util.Success
import com.zoho.desk.platform.sdk.util.ViewModelStoreProducer
import com.zoho.desk.platform.sdk.util.createViewModel
import com.zoho.desk.platform.sdk.util.observeNonNull
import com.zoho.desk.platform.sdk.util.subscribeNonNull
import com.zoho.desk.platform.sdk.view.R

/**
 * Registers itself, through showDialog, as the cancel and dismiss listener of each dialog it
 * shows.
 */
internal class DialogScreenFragment : ZPlatformScreenFragment(),DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    companion object {
        private val DEFAULT_INDEX = 0
    }

    private lateinit var detailAdapter: DetailAdapterData
    private lateinit var viewModel4: DetailViewModel
    private lateinit var containerLayout: FrameLayout
    private var dynamicContainer: ViewGroup? = null
    private var dialog: Dialog? = null
    /**
     * Set in onStop to whether the dialog was visible, so onResume re-shows only a dialog the stop
     * hid.
     */
    private var reshowOnResume = false

    /**
     * Supplies the factory passed to createViewModel when the DetailViewModel is created in
     * initBridgeData.
     */
    object ViewModelFactory : () -> ViewModelProvider.Factory {
        override fun invoke(): ViewModelProvider.Factory {
            return com.zoho.desk.platform.sdk.ui.viewmodel.ZPlatformViewModelFactory()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The root view's id comes from the screen's rUid hash, so the same screen gets the same
        // id.
        val rootView = inflater.inflate(R.layout.zplatform_fragment_dialog, container, false).apply {
            id = zpScreen.rUid.hashCode()
        }
        // This inflated container is styled in initBridgeData but is replaced by a new FrameLayout
        // once dialog content is built.
        containerLayout = rootView.findViewById(R.id.container)
        errorLayout = rootView.findViewById(R.id.error_wrapper)
        return rootView
    }

    override fun initBridgeData() {
        super.initBridgeData()
        containerSegment?.let { segment ->
            SegmentInflater.applySegmentStyle(containerLayout, segment, zPlatformComponentListener)
        }
        viewModel4 = createViewModel(this, DetailViewModel::class, ViewModelStoreProducer(FragmentProducer(this)), ViewModelFactory)
        // Also stored in the base class's viewModel so inherited logic works against the same
        // instance.
        viewModel = viewModel4
        viewModel4.setupBridge(zPlatformAppData.getBridgeRegistry(), zpScreen, argumentBundle)
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // A null item list is bound as an empty list; the rendered layout is kept as
        // dynamicContainer for later view lookups.
        detailAdapter = DetailAdapterData(getDetailItems = { data, itemList ->
            viewModel4.bindItems(data, itemList ?: arrayListOf())
        }, onLayoutRendered = {
            dynamicContainer = it
        }, componentListener = zPlatformComponentListener)
        // Each title emission shows the configured loader pattern, or the plain progress if none
        // is set, before header data is requested.
        viewModel4.title.observeNonNull(viewLifecycleOwner) {
            zpScreen.configuration.initialLoaderPattern?.let {
                showLoadingPattern(it)
            } ?: showProgress(true)
            viewModel4.loadHeaderData()
        }
        // Header values reach only views whose tag is a ZPlatformUILiveData, searched in the
        // rendered layout first, then the fallback container.
        viewModel4.headerItemsSubject.subscribeNonNull(compositeDisposable) { viewData ->
            viewData.forEach { data ->
                ((dynamicContainer ?: containerLayout).findViewByTag(data.key)?.tag as? ZPlatformUILiveData)?.postValue?.invoke(data)
            }
        }
        // Success builds the dialog and Failure shows the error state; any other result is
        // ignored.
        viewModel4.resultSubject.subscribeNonNull(compositeDisposable) { result ->
            when (result) {
                is Success ->   {
                    buildDialogContent(result.data)
                }
                is Failure -> {
                    showUiState(result.errorState)
                    showProgress(false)
                }
                else -> {}
            }
        }
    }

    private fun buildDialogContent(data: ZPlatformContentPatternData) {
        // A new wrap_content frame sizes the dialog to its content and drops the reference to the
        // inflated container.
        containerLayout = FrameLayout(requireContext()).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        containerSegment?.let { segment ->
            SegmentInflater.applySegmentStyle(containerLayout, segment, zPlatformComponentListener)
            ScreenLayoutUtils.renderSegment(
                container = containerLayout,
                segmentData = segment,
                dataObject = data,
                detailAdapter = detailAdapter,
                false
            )
        }

        // Assigned before showDialog, since showDialog calls show on this field and not on its
        // argument.
        dialog = Dialog(requireContext(), R.style.Theme_AppCompat_Dialog_Alert)
        showDialog(dialog!!, containerLayout)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun clearViews() {

    }

    override fun performAction(action: ZPlatformUIProto.ZPAction, data: ZPlatformPatternData?) {
        super.performAction(action, data)
        // Any action handled by the base class also closes the dialog.
        dialog?.dismiss()
    }

    override fun handleExtraRequest(key: String) {
        // Both the rendered layout and the fallback container are passed, so the keyed view can be
        // found in either.
        findViewByKey(key, dynamicContainer, containerLayout)?.focusAndSelectEnd()
    }

    override fun showSegment(segmentType: ZPSegmentType) {
        // Segment types other than container are ignored.
        if(segmentType == ZPSegmentType.container) {
            // A missing configuration counts as not native, so it takes the custom-layout branch
            // below.
            val isNative = containerSegment?.configuration?.isNative == true
            if (isNative) {
                // Native segments are shown as a platform AlertDialog built from the bound alert items
                ArrayList<ZPlatformViewData>().apply {
                    add(ZPlatformViewData(ZPlatformAlertDialog.TITLE.key))
                    add(ZPlatformViewData(ZPlatformAlertDialog.MESSAGE.key))
                    add(ZPlatformViewData(ZPlatformAlertDialog.POSITIVE_BUTTON.key))
                    add(ZPlatformViewData(ZPlatformAlertDialog.NEUTRAL_BUTTON.key))
                    add(ZPlatformViewData(ZPlatformAlertDialog.NEGATIVE_BUTTON.key))
                    // Asks the view model to fill the five alert keys; a null result means no
                    // dialog is shown.
                    viewModel4.bindItems(ZPlatformContentPatternData("0", null), this)?.let {
                        val dialog = createAlertDialog(it)
                        // Must be set before showDialog, which shows the field.
                        this@DialogScreenFragment.dialog = dialog
                        showDialog(dialog, null)
                    }
                }
            } else {
                buildDialogContent(ZPlatformContentPatternData(segmentType.name))
            }
        }
    }

    override fun showSegmentWithData(
        segmentType: ZPSegmentType,
        viewDataList: List<ZPlatformViewData>
    ) {
        // Only the container segment has views to update; any other type leaves container null and
        // each post is skipped.
        val container: ViewGroup? = when (segmentType) {
            ZPSegmentType.container -> dynamicContainer ?: containerLayout
            else -> null
        }
        viewDataList.forEach { data ->
            (container?.findViewByTag(data.key)?.tag as? ZPlatformUILiveData)?.postValue?.invoke(data)
        }
    }




    private fun showDialog(dialog: Dialog, contentView: View?) {
        // Checks for an explicit false, so a null configuration keeps the default window
        // background, unlike showSegment, where null counts as not native.
        val isNotNative = containerSegment?.configuration?.isNative == false
        if(isNotNative) {
            // An empty ColorDrawable is transparent, so only the rendered segment's own styling is
            // visible.
            dialog.window!!.setBackgroundDrawable(ColorDrawable())
        }
        dialog.setOnCancelListener(this)
        dialog.setOnDismissListener(this)
        // Back-press and outside-touch cancel are allowed unless the screen disables interactive
        // dismissal.
        dialog.setCancelable(!zpScreen.configuration.isInteractiveDismissDisabled)
        contentView?.let {
            dialog.setContentView(it)
        }
        // Clears the error and progress UI before the dialog appears.
        hideErrorLayout()
        showProgress(false)
        this.dialog?.show()
    }
    override fun onCancel(di: DialogInterface?) {
        di?.cancel()
        // Only cancellation is reported to the view model; a plain dismiss sends nothing.
        viewModel4.doPerform(ZPlatformAlertDialog.DIALOG_CANCELLED.key, null)
    }

    override fun onDismiss(di: DialogInterface?) {
        di?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        // Re-shows the dialog once, then clears the flag so a later resume does not show it again.
        if (reshowOnResume) dialog?.show()
        reshowOnResume = false
    }

    override fun onStop() {
        // Checked before dismissing, since dismiss makes isShowing false.
        reshowOnResume = dialog?.isShowing == true
        dialog?.dismiss()
        super.onStop()
    }

    private fun createAlertDialog(
        data: ArrayList<ZPlatformViewData>,
    ): Dialog {
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        // Each known key sets its builder part in list order, so a repeated key overrides the
        // earlier one; unknown keys are skipped.
        data.forEach {
            when(it.key) {
                ZPlatformAlertDialog.TITLE.key -> builder.setTitle(it.dataValue?.data)
                ZPlatformAlertDialog.MESSAGE.key -> builder.setMessage(it.dataValue?.data)
                ZPlatformAlertDialog.POSITIVE_BUTTON.key -> {
                    // Each button sends its own key and label to the view model as the performed
                    // action.
                    builder.setPositiveButton(it.dataValue?.data) { _, _ ->
                        viewModel4.doPerform(it.key, ZPlatformContentPatternData(it.key, it.dataValue?.data))
                    }
                }
                ZPlatformAlertDialog.NEUTRAL_BUTTON.key -> {
                    builder.setNeutralButton(it.dataValue?.data) { _, _ ->
                        viewModel4.doPerform(it.key, ZPlatformContentPatternData(it.key, it.dataValue?.data))
                    }
                }
                ZPlatformAlertDialog.NEGATIVE_BUTTON.key -> {
                    builder.setNegativeButton(it.dataValue?.data) { _, _ ->
                        viewModel4.doPerform(it.key, ZPlatformContentPatternData(it.key, it.dataValue?.data))
                    }
                }
                else -> Unit
            }
        }
        return builder.create()
    }
}
