/*
 * Drives the platform UI for one app id. It keeps per-id data in the shared AppDataStore and
 * fetches the UI description through a DelegatingUIDataBridge. It copies screens, patterns,
 * navigations and animations into the settings data, loads the theme, then opens a start screen in
 * a fragment container or starts ZPlatformMainActivity. The id chosen by each build or refresh is
 * kept in zpAppId, and buildZPAppStyle and setResult use it to find that same data. Item views can
 * also be built alone from proto streams, and both clear functions remove stored data.
 */
package com.zoho.desk.platform.sdk

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.zoho.desk.platform.binder.core.ZPlatformBaseDataBridge
import com.zoho.desk.platform.binder.core.ZPlatformUIDataBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformProtoUtil
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import com.zoho.desk.platform.sdk.data.DataHolder
import com.zoho.desk.platform.sdk.data.AppDataStore
import com.zoho.desk.platform.sdk.navigation.ZPlatformNavigator
import com.zoho.desk.platform.sdk.ui.classic.ItemViewBuilder
import com.zoho.desk.platform.sdk.ui.classic.PlatformUtilityBridgeImpl
import com.zoho.desk.platform.sdk.ui.classic.ViewDataMapper
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformScreenFragment
import com.zoho.desk.platform.sdk.util.ViewExtensions
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The constructor appId is preferred over a generated id in build and is the only id the instance
 * clear removes; with null, each build makes a time-based id.
 */
class ZPlatformUIManager @JvmOverloads constructor(private val appId: String? = null) {

    /**
     * Id of the app data last selected by a build, refresh or setZpAppId; until one of these runs,
     * lookups that go through it pass null.
     */
    private var zpAppId: String? = null

    internal var fileName: Void? = null

    /**
     * Indexes the parsed app into the settings data by key and then loads the theme into the state
     * data with the given bridge; if either data part is null, its step is skipped.
     */
    fun setUIData(
        context: Context, zpApp: ZPlatformUIProto.ZPApp, appData: DataHolder,
        zPlatformUIProvider: DelegatingUIDataBridge
    ) {
        appData.getSettingsData()?.let { importData ->
            importData.app = zpApp
            // Null list entries are skipped, and a later entry with the same uid replaces an
            // earlier one.
            zpApp.screensList?.forEach {
                if (it != null) importData.screens[it.uid] = it
            }
            zpApp.uiStatesList?.forEach {
                if (it != null) {
                    // A state without a container segment leaves any existing entry for that state
                    // unchanged.
                    it.containerSegment?.let { segments ->
                        importData.segmentsByState[it.uiState] = segments
                    }
                }
            }
            zpApp.uiPatternsList?.forEach {
                if (it != null) importData.patterns[it.patternUid] = it
            }
            zpApp.navigationsList?.forEach {
                if (it != null) importData.navigations[it.navigationUid] = it
            }
            zpApp.animationsList.forEach {
                // Only the inner animation is stored under the uid, not the wrapper.
                if (it != null) importData.animations[it.animationUid] = it.animation
            }
        }

        appData.getStateData()?.loadTheme(context, zpApp, zPlatformUIProvider)
    }

    /**
     * The id comes from the arguments' Z_PLATFORM_APP_ID, else the constructor id, else the
     * current time in milliseconds as text; for example, 1234 ms gives the id "1234".
     */
    fun build(
        context: Context,
        containerViewId: Int,
        getFragmentManager: GetFragmentManager,
        getDataBridge: GetDataBridge,
        initArguments: Bundle? = null,
        screenId: String? = null
    ) {
        val appId = initArguments?.getString("Z_PLATFORM_APP_ID")
            ?: this.appId ?: System.currentTimeMillis().toString()
        zpAppId = appId
        val data = AppDataStore.getInstance().getAppData(appId)
        // The profile keeps the container id and both factories so that screens opened later can
        // reach the fragment manager and per-screen data bridges.
        data.getProfileData()?.apply {
            this.screenId = containerViewId
            this.fragmentManagerFactory = getFragmentManager
            this.dataBridgeFactory = getDataBridge
        }

        val delegate = DelegatingUIDataBridge(data)
        // The lambda runs when the UI description arrives, and failure is handed to
        // UiInitFailureAction.
        delegate.fetchUIResponse(
            { zpApp, isOffline ->
                AppDataStore.getInstance().overrideEnabled = isOffline
                setUIData(context, zpApp, data, delegate)
                val navigator = ZPlatformNavigator(appId, data)
                data.getSettingsData()?.let {
                    // Kotlin equality is used here, so a null screenId matches only a screen whose
                    // rUid is also null.
                    val screen =
                        it.screens.values.find { screen -> screen.rUid == screenId }
                    if (screen != null) {
                        // The screen replaces the container's content, and its rUid is used as the
                        // back stack name.
                        navigator.openScreen(
                            screen, containerId = data.getProfileData()?.screenId,
                            arguments = initArguments,
                            backStackName = screen.rUid,
                            isReplace = true
                        )
                        // Returning here skips the first-screen fallback below.
                        return@fetchUIResponse Unit
                    }
                }
                // Falls back to the first screen of the app
                data.getSettingsData()?.let {
                    // Takes the first screen in the map's iteration order; if no screens were
                    // stored, next() throws NoSuchElementException.
                    val screen = it.screens.values.iterator().next()
                    if (screen != null) {
                        navigator.openScreen(
                            screen, containerId = data.getProfileData()?.screenId,
                            arguments = initArguments,
                            backStackName = screen.rUid,
                            isReplace = true
                        )
                    }
                }
            }, UiInitFailureAction
        )
    }

    /**
     * Overloads for Java callers fill the missing arguments with null.
     */
    fun build(
        context: Context,
        containerViewId: Int,
        getFragmentManager: GetFragmentManager,
        getDataBridge: GetDataBridge
    ) {
        build(context, containerViewId, getFragmentManager, getDataBridge, null, null)
    }

    fun build(
        context: Context,
        containerViewId: Int,
        getFragmentManager: GetFragmentManager,
        getDataBridge: GetDataBridge,
        initArguments: Bundle?
    ) {
        build(context, containerViewId, getFragmentManager, getDataBridge, initArguments, null)
    }

    fun build(
        context: Context,
        containerViewId: Int,
        getFragmentManager: GetFragmentManager,
        getDataBridge: GetDataBridge,
        screenId: String?
    ) {
        build(context, containerViewId, getFragmentManager, getDataBridge, null, screenId)
    }

    @Deprecated(
        "Migrated to protobuf-javalite. Will no longer support JSONObjects.",
        ReplaceWith("buildZPAppStyle(context, zpAppStream)")
    )
    /**
     * The body is empty, so a call has no effect.
     */
    fun buildZPAppStyle(context: Context, zpAppJson: JSONObject) {

    }

    /**
     * Parses the stream and loads only its theme, with no UI bridge, into the data of zpAppId; if
     * the stream parses to null, nothing changes.
     */
    fun buildZPAppStyle(context: Context, zpAppStream: InputStream) {
        ViewExtensions.withData(zpAppId) {
            ZPlatformProtoUtil.parseProtoBufInputStream(zpAppStream)?.let { zpApp ->
                it.getStateData()?.loadTheme(context, zpApp, null)
            }
        }
    }

    @Deprecated(
        "Migrated to protobuf-javalite. Will no longer support JSONObjects.",
        ReplaceWith("buildZPlatformItem(context, zpAppStream, itemStream, uiData, onClick, onDownloadImage)")
    )
    /**
     * The body is empty, so a call has no effect.
     */
    fun buildZPlatformItem(
        parent: ViewGroup, zpAppJson: JSONObject? = null, itemJson: JSONObject,
        uiData: (ZPlatformViewData) -> ZPlatformViewData,
        onClick: ((ZPlatformUIProto.ZPAction, ZPlatformPatternData?) -> Unit)? = null,
        onDownloadImage: ((String, (GlideUrl, String) -> Unit) -> Unit)? = null
    ) {

    }

    /**
     * @param zpAppStream is optional; when passed, the app style is built from it before the item.
     * */
    fun buildZPlatformItem(
        parent: ViewGroup, zpAppStream: InputStream? = null, itemStream: InputStream,
        uiData: (ZPlatformViewData) -> ZPlatformViewData,
        onClick: ((ZPlatformUIProto.ZPAction, ZPlatformPatternData?) -> Unit)? = null,
        onDownloadImage: ((String, (GlideUrl, String) -> Unit) -> Unit)? = null
    ) {
        // The style is loaded before convertToZPItem runs, so it is already in place when the item
        // view is built.
        zpAppStream?.let {
            buildZPAppStyle(parent.context, it)
        }

        // If the item stream parses to null, no view is added; otherwise uiData maps the data of
        // each view, and clicks and image downloads go through the listener.
        ZPlatformProtoUtil.convertToZPItem(itemStream)?.let { zpItem ->
            ItemViewBuilder.addItemView(
                zpItem, parent, "101", ViewDataMapper(uiData),
                ZPlatformComponentListener(
                    onClick = onClick,
                    zPlatformUtilityBridge = PlatformUtilityBridgeImpl(onDownloadImage)
                )
            )
        }
    }

    /**
     * Stored as the profile's fragmentManagerFactory, which setResult invokes on each lookup
     * instead of holding one manager.
     */
    fun interface GetFragmentManager {
        fun invoke(): FragmentManager
    }

    /**
     * Supplies a data bridge per screen from its rId, type, module and arguments, and
     * invokeUIProvider supplies the UI provider bridge; either may return null.
     */
    interface GetDataBridge {
        fun invoke(
            screenRId: String, screenType: ZPlatformUIProtoConstants.ZPScreenType, module: String,
            arguments: Bundle?
        ): ZPlatformBaseDataBridge?

        fun invokeUIProvider(): ZPlatformUIDataBridge?
    }

    fun clear() {
        // Removes only this id's data from the store, and only when an id was given to the
        // constructor.
        appId?.let {
            AppDataStore.getInstance().appDataMap.remove(it)
        }
    }

    /**
     * Starts ZPlatformMainActivity instead of filling a container. The profile gets -1 as
     * container id and no fragment manager factory. Caller extras are added first, so
     * Z_PLATFORM_LAYOUT_ID and Z_PLATFORM_APP_ID overwrite any same-named keys.
     */
    fun build(
        context: Context,
        getDataBridge: GetDataBridge,
        screenId: String? = null,
        initArguments: Bundle? = null
    ) {
        // Unlike the container build, this one does not read the app id from the arguments.
        val appId = this.appId ?: System.currentTimeMillis().toString()
        zpAppId = appId
        val data = AppDataStore.getInstance().getAppData(appId)
        data.getProfileData()?.configure(-1, null, getDataBridge)
        val intent = Intent(context, ZPlatformMainActivity::class.java)
        initArguments?.let { intent.putExtras(it) }
        intent.putExtra("Z_PLATFORM_LAYOUT_ID", screenId)
        intent.putExtra("Z_PLATFORM_APP_ID", appId)
        context.startActivity(intent)
    }

    /**
     * Convenience overloads that pass null for the missing screen id or arguments.
     */
    fun build(context: Context, getDataBridge: GetDataBridge) {
        build(context, getDataBridge, null, null)
    }

    fun build(context: Context, getDataBridge: GetDataBridge, initArguments: Bundle) {
        build(context, getDataBridge, null, initArguments)
    }

    fun build(context: Context, getDataBridge: GetDataBridge, screenId: String) {
        build(context, getDataBridge, screenId, null)
    }

    /**
     * Glide clears memory on the calling thread but needs disk clearing off the main thread, so
     * disk clearing runs in an IO coroutine and may finish after this returns.
     */
    fun clearGlideCache(context: Context) {
        Glide.get(context).clearMemory()
        CoroutineScope(Dispatchers.IO).launch {
            Glide.get(context).clearDiskCache()
        }
    }

    /**
     * Re-binds the stored data of appId to a new container and new factories, then fetches the UI
     * again; success goes to UIDataSetupAction and failure to RefreshFailureAction.
     */
    fun refresh(
        appId: String?,
        context: Context,
        containerViewId: Int,
        getFragmentManager: GetFragmentManager,
        getDataBridge: GetDataBridge?
    ) {
        // zpAppId is set before the lookup, so later calls target this id whatever the lookup
        // finds.
        zpAppId = appId
        ViewExtensions.withData(appId) { data ->
            data.getProfileData()?.configure(
                containerViewId,
                getFragmentManager,
                getDataBridge
            )
            val dataBridge = DelegatingUIDataBridge(data)
            dataBridge.fetchUIResponse(
                UIDataSetupAction(this, context, data, dataBridge), RefreshFailureAction
            )
        }
    }

    /**
     * Delivers a result to the screen fragment in the stored container and drops it if that
     * fragment is not a ZPlatformScreenFragment.
     */
    fun setResult(requestKey: String?, data: Bundle?) {
        ViewExtensions.withData(zpAppId) { appData ->
            val fragmentManager = appData.getProfileData()?.fragmentManagerFactory?.invoke()
            // With no stored container id the lookup uses View.NO_ID; after the activity build the
            // stored id is -1, which is the same value.
            val frag = fragmentManager?.findFragmentById(
                appData.getProfileData()?.screenId ?: View.NO_ID
            )
            if (frag is ZPlatformScreenFragment) {
                frag.publishResult(requestKey, data)
            }
        }
    }

    /**
     * Points buildZPAppStyle, setResult and the other zpAppId lookups at another stored app's
     * data.
     */
    fun setZpAppId(zpAppId: String?) {
        this.zpAppId = zpAppId
    }

    fun getZpAppId(): String? {
        return zpAppId
    }

    companion object {
        /**
         * Removes the data of every app id and drops the store instance, while the instance clear
         * removes a single id.
         */
        fun clear() {
            AppDataStore.getInstance().appDataMap.clear()
            AppDataStore.removeInstance()
        }
    }
}
