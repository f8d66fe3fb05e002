/*
 * Turns one cached screen description into a running screen. onCreate looks up the screen by the
 * uid in its arguments and picks out its segments and drawer setup. onViewCreated builds the
 * component listeners, prepares saved view state, restores the view model and subscribes to its
 * LiveData and Rx streams, which call the abstract showSegment and showSegmentWithData that
 * subclasses implement. Actions go first to an outer action listener and fall back to the view
 * model, and results move between screens through fragment result keys that are registered here
 * and relayed to parent screens. Back presses and back-stack changes are tracked with counters
 * kept in the instance state, and collapsing-header animations are chained into resetAnimations,
 * which runs when the view is destroyed, on detach and on reload.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import android.animation.Animator
import android.animation.AnimatorInflater
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.clearFragmentResultListener
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.LiveData
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import com.bumptech.glide.load.model.GlideUrl
import com.google.android.material.appbar.AppBarLayout
import com.zoho.desk.image.ZDImageView
import com.zoho.desk.platform.binder.core.ZPlatformListDataBridge
import com.zoho.desk.platform.binder.core.action.ZPlatformInputActionBridge
import com.zoho.desk.platform.binder.core.action.ZPlatformUtilityBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPageContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPermissionResult
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import com.zoho.desk.platform.sdk.ActivityResultHelper
import com.zoho.desk.platform.sdk.data.DataHolder
import com.zoho.desk.platform.sdk.data.AppDataStore
import com.zoho.desk.platform.sdk.navigation.ZPlatformNavigator
import com.zoho.desk.platform.sdk.navigation.ZPlatformOnActionListener
import com.zoho.desk.platform.sdk.navigation.data.ZPlatformViewTag
import com.zoho.desk.platform.sdk.ui.animation.ExpandedViewProvider
import com.zoho.desk.platform.sdk.ui.animation.ZPlatformCollapsingBehaviour
import com.zoho.desk.platform.sdk.ui.animation.animateView
import com.zoho.desk.platform.sdk.ui.animation.attachCollapsingBehaviour
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.FragmentAnimationListener
import com.zoho.desk.platform.sdk.ui.classic.applyLocale
import com.zoho.desk.platform.sdk.ui.classic.bindComponents
import com.zoho.desk.platform.sdk.ui.classic.findViewByKey
import com.zoho.desk.platform.sdk.ui.classic.getAnimations
import com.zoho.desk.platform.sdk.ui.classic.getComponent
import com.zoho.desk.platform.sdk.ui.classic.mapview.PatternMapView
import com.zoho.desk.platform.sdk.ui.classic.populateComponent
import com.zoho.desk.platform.sdk.ui.classic.screens.showStateComponent
import com.zoho.desk.platform.sdk.ui.classic.updateViews
import com.zoho.desk.platform.sdk.ui.util.findTopScreenFragment
import com.zoho.desk.platform.sdk.ui.util.hasAny
import com.zoho.desk.platform.sdk.ui.util.hideKeyboard
import com.zoho.desk.platform.sdk.ui.util.orZero
import com.zoho.desk.platform.sdk.ui.util.takeIfPositive
import com.zoho.desk.platform.sdk.ui.viewmodel.ResetUiStateLambda
import com.zoho.desk.platform.sdk.ui.viewmodel.PostUiStateLambda
import com.zoho.desk.platform.sdk.ui.viewmodel.PlatformViewModel
import com.zoho.desk.platform.sdk.ui.viewmodel.PlatformBaseViewModel
import com.zoho.desk.platform.sdk.ui.viewmodel.ZPlatformViewModelFactory
import com.zoho.desk.platform.sdk.util.observeEvent
import com.zoho.desk.platform.sdk.util.subscribeEvent
import com.zoho.desk.platform.sdk.view.R
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implements OnBackStackChangedListener so the same instance can watch its parent manager's back
 * stack and, when it hosts a drawer, its child manager's back stack; onResume registers it and
 * onDestroy removes it from both.
 */
abstract class ZPlatformScreenFragment : Fragment(),
    FragmentManager.OnBackStackChangedListener {

    /**
     * Supplies the activity-scoped shared view model below through its factoryProducer.
     */
    val viewModelFactory = ZPlatformViewModelFactory()

    // Resets the collapsing animations attached to the navigation bars
    var resetAnimations: () -> Unit = {}

    /**
     * Filled in onViewCreated from the Z_PLATFORM_ARGUMENTS bundle and passed to the view model's
     * restoreState and to the drawer's first screen; putAll only adds or overwrites keys, so keys
     * from an earlier view creation stay.
     */
    val argumentBundle = Bundle()

    /**
     * Scoped to the activity's ViewModelStore, so every screen in the same activity gets the same
     * instance; setActionKey writes the latest registered key into its text.
     */
    private val sharedViewModel: PlatformViewModel by createViewModelLazy(
        PlatformViewModel::class,
        { requireActivity().viewModelStore },
        factoryProducer = { viewModelFactory }
    )

    /**
     * onCreate switches this to END when the drawer's alignment is right; every other alignment
     * keeps START.
     */
    var drawerGravity = Gravity.START

    /**
     * Read from the arguments on first access and then fixed; false when arguments or the flag are
     * missing. A drawer screen always restores its view model state and never registers itself on
     * the parent's back stack in onResume.
     */
    val isDrawerNavigationScreen: Boolean by lazy {
        arguments?.getBoolean("Z_PLATFORM_IS_DRAWER_NAVIGATION_SCREEN") ?: false
    }

    /**
     * Keys of child screens; when a result arrives under a key registered by setActionKey, the
     * same bundle is published again under each key here.
     */
    val fragmentResultKeys = arrayListOf<String>()

    /**
     * Registered while the fragment is constructed, as registerForActivityResult must be called
     * before the fragment is created; onDetach unregisters it.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissionsResult ->
            val results = ArrayList<ZPlatformPermissionResult>(permissionsResult.size)
            // Each entry maps one permission name to whether it was granted; the rationale flag is
            // read from the activity afterwards for that permission.
            for (entry in permissionsResult.entries) {
                val shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), entry.key)
                results.add(ZPlatformPermissionResult(entry.key, entry.value, shouldShowRationale))
            }
            // The results are dropped when no view model is set.
            viewModel?.onRequestPermissionsResult(results)
        }

    /**
     * Built only while null, so it survives view recreation on the same instance; after
     * onViewCreated it always holds a Z_PLATFORM_VIEW_STATE sub-bundle. Components read it through
     * getSavedInstanceState, and onSaveInstanceState copies it into the outgoing state.
     */
    var viewState: Bundle? = null

    /**
     * Set from Z_PLATFORM_IS_ANIMATED in onViewCreated; it enables the enter animator, delays view
     * model restoration on a fresh start and lets the top navigation fade in.
     */
    var isAnimated: Boolean = false
    /**
     * When true, onCreateAnimation returns a zero-length alpha animation from 1 to 1, a transition
     * that changes nothing on screen.
     */
    var useFadeAnimation : Boolean = false

    //Holds the Entire App Data
    lateinit var zPlatformAppData : DataHolder
    //Contains the Screen Data
    lateinit var zpScreen: ZPlatformUIProto.ZPScreen
        /**
         * Only onCreate assigns it, from the settings data keyed by the screen uid in the
         * arguments.
         */
        private set

    /**
     * Created in onCreate for the app id; opens the drawer's destination and builds child
     * fragments through the listener.
     */
    lateinit var platformNavigator: ZPlatformNavigator
    /**
     * Each segment field holds the first segment of its type in the screen, or null when the
     * screen has none; all are filled in onCreate.
     */
    var containerSegment : ZPlatformUIProto.ZPSegment? = null
    var topNavSegment : ZPlatformUIProto.ZPSegment? = null
    var sectionHeaderSegment : ZPlatformUIProto.ZPSegment? = null
    var searchSegment : ZPlatformUIProto.ZPSegment? = null
    var listHeaderSegment : ZPlatformUIProto.ZPSegment? = null
    var collapsingHeaderSegment : ZPlatformUIProto.ZPSegment? = null
    var bottomNavSegment : ZPlatformUIProto.ZPSegment? = null
    /**
     * True only when the screen configuration names a drawer destination; such a screen hosts the
     * drawer, tracks its child back stack and enables the back callback in onResume.
     */
    var hasDrawer = false

    var isChildFragment: Boolean = false
        /**
         * Read from IS_CHILD_FRAGMENT in onViewCreated; a child forwards result listeners to its
         * parent screens and listens on its own request key.
         */
        private set

    /**
     * This class never assigns it; every use goes through a safe call, so while it is null those
     * calls do nothing.
     */
    var viewModel: PlatformBaseViewModel? = null

    /**
     * Walks up through parent screens and returns the first one with hasDrawer, or null when the
     * chain ends without one. Example: a screen placed inside a drawer host's child container
     * returns that host.
     */
    fun getDrawerHostFragment(): ZPlatformScreenFragment? {
        return if (hasDrawer) {
            this
        } else {
            (parentFragment as? ZPlatformScreenFragment)?.getDrawerHostFragment()
        }
    }

    /**
     * Returns true only when an open drawer was asked to close, which lets the back handler stop
     * there; false when there is no host, no drawer layout or the drawer is already closed.
     */
    fun closeDrawerIfOpen(): Boolean {
        val host = getDrawerHostFragment() ?: return false
        val layout = host.drawerLayout ?: return false
        return if (layout.isDrawerOpen(host.drawerGravity)) {
            layout.closeDrawer(host.drawerGravity)
            true 
        } else false
    }

    /**
     * Returns true whenever a host is found, even if its drawerLayout is null and nothing opens;
     * false only when no host exists.
     */
    fun openDrawerIfClosed(): Boolean {
        val host = getDrawerHostFragment() ?: return false
        host.drawerLayout?.openDrawer(host.drawerGravity)
        return true
    }

    /**
     * Created anew in each onViewCreated; onDestroy unregisters its launcher.
     */
    var activityResultHelper: ActivityResultHelper<Intent, ActivityResult>? = null

    /**
     * Taken from the parent fragment, or else from the activity, whichever implements the listener
     * first; cleared in onDestroy.
     */
    var actionListener: ZPlatformOnActionListener? = null
    /**
     * Holds the dispatcher-based click handlers; zPlatformComponentListener is a copy of it with
     * handlers tied to this screen.
     */
    var baseComponentListener: ZPlatformComponentListener? = null
    lateinit var zPlatformComponentListener: ZPlatformComponentListener
    // Nested items are built with the screen's own listener.
    val zPlatformNestedComponentListener get() = zPlatformComponentListener

    /**
     * The last action passed to the view model through performAction or PendingActionSetter;
     * initBridgeData clears it.
     */
    var pendingAction: ZPlatformUIProto.ZPAction? = null
    var mapView: PatternMapView? = null

    /**
     * Handed to components through the listener; each method forwards to the view model and yields
     * false or null when there is none.
     */
    private val utilityBridge = object : ZPlatformUtilityBridge {
        override fun isItemCacheNeeded(): Boolean {
            return viewModel?.isItemCacheNeeded() ?: false
        }

        override fun getZPlatformViewPagerData(
            recordId: String,
            fieldName: String
        ): ArrayList<ZPlatformPageContentPatternData>? {
            // Hides this screen's progress only when pager data comes back non-null; with null
            // data the progress stays as it is.
            return viewModel?.getZPlatformViewPagerData(recordId, fieldName)?.apply {
                showProgress(false)
            }
        }

        override fun bindNestedListItem(
            data: ZPlatformContentPatternData,
            items: ArrayList<ZPlatformViewData>
        ): ArrayList<ZPlatformViewData>? {
            return viewModel?.bindNestedListItem(data, items)
        }

        override fun downloadImage(photoUrl: String, onCompletion: (GlideUrl, String) -> Unit) {
            viewModel?.downloadImage(photoUrl, onCompletion)
        }

    }

    /**
     * Forwards each input event, with its record id and field name, to the view model; events are
     * dropped when no view model is set.
     */
    private val inputActionBridge = object : ZPlatformInputActionBridge {

        override fun onCheckedChange(recordId: String, fieldName: String, isChecked: Boolean) {
            viewModel?.onCheckedChange(recordId, fieldName, isChecked)
        }

        override fun onTextChange(recordId: String, fieldName: String, text: String?) {
            viewModel?.onTextChange(recordId, fieldName, text)
        }

        override fun onTextSubmit(recordId: String, fieldName: String, text: String?) {
            viewModel?.onTextSubmit(recordId, fieldName, text)
        }

        override fun onFocusChange(recordId: String, fieldName: String, hasFocus: Boolean) {
            viewModel?.onFocusChange(recordId, fieldName, hasFocus)
        }

        override fun onWebContentLoaded(recordId: String, fieldName: String) {
            viewModel?.onWebContentLoaded(recordId, fieldName)
        }

        override fun onPageSelected(recordId: String, fieldName: String, position: Int) {
            viewModel?.onPageSelected(recordId, fieldName, position)
        }

    }

    /**
     * Filled by the listener's addNestedListDataBridge registrar; each bridge receives result data
     * in dispatchResultData and adds its bundle in collectPassData.
     */
    val listDataBridges : ArrayList<ZPlatformListDataBridge> = arrayListOf()

    /**
     * Starts disabled and is enabled in onResume only for drawer hosts. A press does anything only
     * when the parent manager has a top screen fragment.
     */
    val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            val parentFM = getParentFragmentManager()
            val screenFragment = parentFM.findTopScreenFragment()
            if (screenFragment != null) {
                // When this screen is on top, an open drawer is closed first and the press ends
                // there.
                if (screenFragment == this@ZPlatformScreenFragment) {
                    if (closeDrawerIfOpen()) return
                    // With screens in the drawer's child stack, the top child's view model sees
                    // the press first; it returns whether it consumed the press plus an optional
                    // key and bundle, which are published before that check.
                    if (childFragmentManager.backStackEntryCount > 0) {
                        childFragmentManager.findTopScreenFragment()?.let { childScreen ->
                            childScreen.viewModel?.onBackPressed()?.let { result ->
                                result.second?.let {
                                    childScreen.publishResult(it.first, it.second)
                                }
                                if (result.first) {
                                    return
                                }
                            }
                        }
                        // popBackStack is asynchronous, so the count read next is still the count
                        // before the pop. Example: with 2 entries it reads 2 and returns; with 1
                        // entry the stack empties and the activity goes back.
                        childFragmentManager.popBackStack()
                        if (childFragmentManager.backStackEntryCount != 1)
                            return
                    }
                    // The callback is disabled first so the activity's onBackPressed reaches the
                    // next handler instead of this one again.
                    isEnabled = false
                    goBackActivity(false)
                } else {
                    // Another screen is on top, so this one steps aside; clearListeners true
                    // enables the callback again after the press is dispatched.
                    isEnabled = false
                    goBackActivity(true)
                }
            }
        }
    }

    /**
     * Throws when the app id or screen uid is missing or the screen is not in the cached settings,
     * so the app data has to be stored before this screen is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // A fresh CompositeDisposable per creation; onDestroyView clears it and onDestroy disposes
        // it.
        disposable = CompositeDisposable()

        val appId = arguments?.getString("Z_PLATFORM_APP_ID")
            ?: throw Exception("ZPlatformLayoutData should be cached via ZPlatformUIManager")

        zPlatformAppData = getDataManager().getAppData(appId)

        val screenUid = arguments?.getString("Z_PLATFORM_SCREEN_UID")

        zpScreen = screenUid?.let {
            zPlatformAppData.getSettingsData()?.screens?.get(screenUid)
                ?: throw Exception("ZPlatformLayoutData should be cached via ZPlatformUIManager")
        } ?: throw Exception("ZPlatformLayoutData should be cached via ZPlatformUIManager")

        platformNavigator = ZPlatformNavigator(appId, zPlatformAppData)

        // find returns the first match, so when a screen has two segments of one type only the
        // first is used.
        containerSegment = zpScreen.segmentsList.find { it.segmentType == ZPlatformUIProtoConstants.ZPSegmentType.container }
        topNavSegment = zpScreen.segmentsList.find { it.segmentType == ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar }
        sectionHeaderSegment = zpScreen.segmentsList.find { it.segmentType == ZPlatformUIProtoConstants.ZPSegmentType.sectionHeader }
        searchSegment = zpScreen.segmentsList.find { it.segmentType == ZPlatformUIProtoConstants.ZPSegmentType.search }
        listHeaderSegment = zpScreen.segmentsList.find { it.segmentType == ZPlatformUIProtoConstants.ZPSegmentType.listHeader }
        bottomNavSegment = zpScreen.segmentsList.find { it.segmentType == ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar }
        collapsingHeaderSegment = zpScreen.segmentsList.find { it.segmentType == ZPlatformUIProtoConstants.ZPSegmentType.collapsingHeader }

        // A drawer exists only when its destination id is non-empty; right alignment maps to END
        // and any other value to START.
        zpScreen.configuration.drawer.takeIf {
            it.destinationId.isNotEmpty()
        }?.let {
            this.hasDrawer = true
            drawerGravity = when (it.gravity) {
                ZPlatformUIProto.ZPAlignment.right -> Gravity.END
                else -> Gravity.START
            }
        }
    }

    /**
     * Only entering transitions of an animated screen with a non-zero animator resource get an
     * animator, with a listener that reports back to this fragment; every other case returns null.
     */
    override fun onCreateAnimator(transit: Int, enter: Boolean, nextAnim: Int): Animator? {
        return if (enter && isAnimated && nextAnim != 0) {
            val animation = AnimatorInflater.loadAnimator(context, nextAnim)
            animation.addListener(FragmentAnimationListener(enter, this))
            animation
        } else {
            null
        }
    }

    /**
     * With useFadeAnimation set, any transition gets the no-op animation; otherwise the default is
     * used.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return if (useFadeAnimation) {
            AlphaAnimation(1f, 1f).apply { duration = 0 }
        } else super.onCreateAnimation(transit, enter, nextAnim)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Passing this fragment as owner ties the callback to the fragment's lifecycle, so it is
        // removed when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    /**
     * The order of steps matters: listeners exist before the observers attach, viewState is ready
     * before restoration, and the back-stack counters are read from restored state before any
     * back-stack change is handled.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getDataManager().locale?.let {
            view.applyLocale(it)
        }
        // Built anew with each view because it is bound to this fragment and its result contract.
        activityResultHelper = ActivityResultHelper(this, ActivityResultContracts.StartActivityForResult(), null)
        (parentFragment as? ZPlatformOnActionListener ?: requireActivity() as? ZPlatformOnActionListener)?.let {
            actionListener = it
        }

        isChildFragment = arguments?.getBoolean("IS_CHILD_FRAGMENT") ?: false

        // Base listener whose click handlers dispatch through the dispatcher classes; viewState is
        // read lazily, so later changes to it reach components.
        val baseListener = ZPlatformComponentListener(
            onClick = PatternActionDispatcher(this),
            onNestedRecyclerViewItemClick = ContentPatternActionDispatcher(this),
            addChildFragmentRequestKey = RequestKeyRegistrar(this),
            zPlatformUtilityBridge = utilityBridge,
            zPlatformInputActionBridge = inputActionBridge,
            getSavedInstanceState = { viewState ?: Bundle() },
            zPlatformUIData = zPlatformAppData.getSettingsData(),
            zPlatformThemeData = zPlatformAppData.getStateData()
        )
        baseComponentListener = baseListener

        // copy keeps the bridges, saved-state getter and app data, and replaces click handling,
        // nested builders, map collection, the fragment manager and the lifecycle with this
        // screen's child manager and view lifecycle.
        zPlatformComponentListener = baseListener.copy(
            onClick = PatternActionHandler(this),
            onNestedRecyclerViewItemClick = ContentPatternActionHandler(this),
            addNestedChild = ChildItemViewFactory(this),
            addNestedListDataBridge = ListDataBridgeRegistrar(this),
            onMapCreate = MapViewCollector(this),
            getScreenType = ScreenTypeProvider(this),
            fragmentManager = childFragmentManager,
            lifeCycle = viewLifecycleOwner.lifecycle,
            buildChildFragment = ChildFragmentBuilder(platformNavigator)
        )

        // Restoring is on by default, so the saved state is used when present; when restoring is
        // turned off or nothing was saved, a new bundle with an empty Z_PLATFORM_VIEW_STATE is
        // used.
        if(viewState == null) {
            val restoreState = arguments?.getBoolean("Z_PLATFORM_RESTORE_STATE", true) ?: true
            viewState = (if (restoreState) savedInstanceState else null) ?: Bundle().apply {
                putBundle("Z_PLATFORM_VIEW_STATE", Bundle())
            }
        }
        // Makes sure the sub-bundle exists even when the saved state lacked it.
        viewState?.let {
            if (it.getBundle("Z_PLATFORM_VIEW_STATE") == null)
                it.putBundle("Z_PLATFORM_VIEW_STATE", Bundle())
        }
        // The flag is used once and removed, so a later recreation from these arguments defaults
        // to restoring.
        arguments?.remove("Z_PLATFORM_RESTORE_STATE")
        arguments?.getBundle("Z_PLATFORM_ARGUMENTS")?.let {
            argumentBundle.putAll(it)
        }

        // initBridgeData runs before observeViewModel and before the view model's restored state
        // is set.
        initBridgeData()
        observeViewModel()
        // detachedState holds the bundle saved by the reload handler before detaching; it is used
        // only when there is no savedInstanceState.
        viewModel?.let {
            it.restoredState = savedInstanceState ?: it.detachedState
        }
        // The counters come from the restored state, so onBackStackChanged compares against the
        // counts saved before recreation rather than zero.
        backStackCount = viewModel?.restoredState?.getInt("Z_PLATFORM_CURRENT_BACKSTACK_ENTRY").orZero().toInt()
        childBackStackCount = viewModel?.restoredState?.getInt("Z_PLATFORM_CHILD_CURRENT_BACKSTACK_ENTRY").orZero().toInt()
        // Result keys saved under fragmentResultListeners are registered with the view model
        // again.
        savedInstanceState?.getStringArrayList("fragmentResultListeners")?.forEach {
            viewModel?.updateRegisteredResultKey(it)
        }

        isAnimated = arguments?.getBoolean("Z_PLATFORM_IS_ANIMATED", false) ?: false
        // Restoration is skipped only for an animated, non-drawer screen that starts fresh;
        // unanimated, drawer and recreated screens restore at once.
        if(!isAnimated || isDrawerNavigationScreen || (isAnimated && savedInstanceState != null)) {
            viewModel?.let {
                it.restoreState(argumentBundle, ResetUiStateLambda(it), PostUiStateLambda(it))
            }
        }
        // Each key the view model holds is registered again through setActionKey, including the
        // relays to parent screens.
        viewModel?.fragmentResultKeys?.forEach {
            setActionKey(it)
        }

        // The top navigation bar is drawn before any data arrives.
        showSegment(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        if (hasDrawer) {
            // In Drawer Host
            if (viewModel?.restoredState == null) {
                platformNavigator.navigateToScreen(
                    zpScreen.configuration.drawer.destinationId,
                    argumentBundle,
                    getChildFragmentManager(),
                    R.id.z_platform_navigation_view_wrapper,
                    isDrawerScreen = true,
                    isChild = true
                )
            }
        }
        // Must be found before showLoadingPattern, which draws into it.
        progressLayout = view.findViewById(R.id.z_platform_progress_layout)
        showLoadingPattern(zpScreen.configuration.initialLoaderPattern.takeIf { it.isNotEmpty() })
    }

    override fun onPause() {
        super.onPause()
        // The map view, if any, follows the fragment's lifecycle through these callbacks.
        mapView?.onPause()
        viewModel?.onPause()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    override fun onDestroy() {
        // Ends all Rx subscriptions, drops the outer listener, unregisters the result launcher and
        // leaves both back stacks; the map view is destroyed after the super call.
        disposable.dispose()
        actionListener = null
        activityResultHelper?.launcher?.unregister()
        getParentFragmentManager().removeOnBackStackChangedListener(this)
        if (hasDrawer) getChildFragmentManager().removeOnBackStackChangedListener(this)
        super.onDestroy()
        mapView?.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The view model writes first and viewState is copied over it, so viewState's keys win on
        // a clash.
        viewModel?.onSaveInstanceState(outState)
        viewState?.let {
            outState.putAll(it)
        }
        viewModel?.fragmentResultKeys?.let {
            outState.putStringArrayList("fragmentResultListeners", it)
        }
        // The counters are written last so they replace older values that viewState may carry from
        // an earlier saved state.
        outState.remove("Z_PLATFORM_CURRENT_BACKSTACK_ENTRY")
        outState.putInt("Z_PLATFORM_CURRENT_BACKSTACK_ENTRY", backStackCount)
        outState.putInt("Z_PLATFORM_CHILD_CURRENT_BACKSTACK_ENTRY", childBackStackCount)
        super.onSaveInstanceState(outState)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        viewModel?.onConfigurationChanged(newConfig)
    }

    override fun onResume() {
        super.onResume()
        val parentFragmentManager = getParentFragmentManager()
        val screenFragment = parentFragmentManager.findTopScreenFragment()
        // A screen that is not on top of the parent's stack clears focus from its views.
        if (screenFragment != null && this != screenFragment) {
            requireView().clearFocus()
        }
        mapView?.onResume()
        viewModel?.onResume()
        // A non-drawer screen listens to the parent's back stack only when it is the first screen
        // fragment in the parent's list; removing before adding keeps a single registration across
        // resumes.
        if(!isDrawerNavigationScreen){
            val topScreenFragment = getParentFragmentManager().fragments.firstOrNull {
                it is ZPlatformScreenFragment
            }
            if(topScreenFragment != null && topScreenFragment == this) {
                getParentFragmentManager().removeOnBackStackChangedListener(this)
                getParentFragmentManager().addOnBackStackChangedListener(this)
            }
        }

        // A drawer host watches its child stack the same way and enables its back callback.
        if (hasDrawer) {
            getChildFragmentManager().removeOnBackStackChangedListener(this)
            getChildFragmentManager().addOnBackStackChangedListener(this)
            if (!backPressedCallback.isEnabled) {
                backPressedCallback.isEnabled = true
            }
        }
    }

    /**
     * Only the first screen fragment in the parent's list tracks the parent count. When the count
     * falls but stays above zero, the screen now on top is resumed, or closed if it is a drawer
     * host with an empty child stack. Example: last count 3, now 2, resumes the top screen; now 0,
     * nothing runs and the counter becomes 0.
     */
    override fun onBackStackChanged() {
        val parentFragmentManager = getParentFragmentManager()
        val topScreenFragment = parentFragmentManager.fragments.filterIsInstance<ZPlatformScreenFragment>().firstOrNull()
        val isTopFragment = topScreenFragment == this

        if (isTopFragment) {
            // The range 1 until backStackCount means at least one entry and fewer than last seen,
            // so pushes and an empty stack are ignored.
            if (parentFragmentManager.backStackEntryCount in 1 until backStackCount && parentFragmentManager.fragments.size > 0) {
                parentFragmentManager.findTopScreenFragment()?.let {
                    if (it.hasDrawer && it.getChildFragmentManager().backStackEntryCount == 0) {
                        it.goBackActivity(false)
                    } else {
                        it.viewModel?.baseBridge?.resumeFromBackStack()
                    }
                }
            }
            backStackCount = parentFragmentManager.backStackEntryCount
        }

        // Handle child fragment manager's back stack only if the current fragment is the drawer host.
        if (hasDrawer) {
            val childFragmentManager = getChildFragmentManager()
            if (childFragmentManager.backStackEntryCount in 1 until childBackStackCount && childFragmentManager.fragments.size > 0) {
                childFragmentManager.findTopScreenFragment()?.viewModel?.baseBridge?.resumeFromBackStack()
            }
            childBackStackCount = childFragmentManager.backStackEntryCount
        }
    }

    open fun performAction(action: ZPlatformUIProto.ZPAction, data: ZPlatformPatternData?) {

        // An openDrawer action opens this screen's drawer host, or asks the parent screen when no
        // host is found; the action still goes on to the listener and view model.
        if (action.definedAction == ZPlatformUIProto.ZPAction.ZPDefinedAction.openDrawer) {
            if (!openDrawerIfClosed()) {
                (parentFragment as? ZPlatformScreenFragment)?.openDrawerIfClosed()
            }
        }

        // Runs only when no outer listener handled the action: it stores the action as pending and
        // hands its key to the view model.
        performActionInternal(action.actionKey, data) {
            pendingAction = action
            viewModel?.doPerform(action.actionKey, data)
        }
    }

    /**
     * Like performAction, but not open and its fallback is a PendingActionSetter for this action;
     * the companion's handleAction calls it.
     */
    fun performComponentAction(action: ZPlatformUIProto.ZPAction, data: ZPlatformPatternData?) {
        if (action.definedAction == ZPlatformUIProto.ZPAction.ZPDefinedAction.openDrawer) {
            if (!openDrawerIfClosed()) {
                (parentFragment as? ZPlatformScreenFragment)?.openDrawerIfClosed()
            }
        }
        performActionInternal(action.actionKey, data, PendingActionSetter(this, action))
    }

    /**
     * Hides the keyboard, then offers the key and data to the outer listener with a supplier of
     * passed data. A handled action registers onPlatformActivityResult so that result comes back
     * here; an unhandled one, or a missing listener, runs onPerform.
     */
    fun performActionInternal(actionKey: String, data: ZPlatformPatternData?, onPerform: () -> Unit) {
        requireView().hideKeyboard()
        val isHandled = actionListener?.onZPlatformAction(zpScreen.rUid, actionKey, data) {
            collectPassData()
        } == true
        if (isHandled) {
            setActionKey("onPlatformActivityResult")
        } else {
            onPerform()
        }
    }

    /**
     * List bridges receive the result before the view model, in the order they were added.
     */
    fun dispatchResultData(requestKey: String, resultData: Bundle) {
        listDataBridges.forEach {
            it.onResultData(requestKey, resultData)
        }
        viewModel?.onResultData(requestKey, resultData)
    }

    /**
     * Merges the bundles of each list bridge and then the view model, so later keys overwrite
     * earlier ones; returns null instead of an empty bundle.
     */
    internal fun collectPassData(): Bundle? {
        val data = Bundle()
        listDataBridges.forEach { bridge ->
            bridge.passData()?.let { data.putAll(it) }
        }
        viewModel?.passData()?.let { data.putAll(it) }
        return if (data.isEmpty) null else data
    }

    /**
     * Last seen entry count of the child manager; only a drawer host updates it.
     */
    var childBackStackCount = 0

    /**
     * Hosts the no-data and error states; its tag holds the state type and error code shown last.
     */
    var errorLayout: FrameLayout? = null
    /**
     * Found in onViewCreated; holds the loader pattern.
     */
    var progressLayout: ViewGroup? = null
    var rootContainer: ViewGroup? = null

    var progressBar: ContentLoadingProgressBar? = null
    var emptyContainer: ViewGroup? = null

    /**
     * Assigned in onCreate; the Rx event subscriptions live in it.
     */
    lateinit var disposable : CompositeDisposable
    // The screens read these under the following names.
    val compositeDisposable get() = disposable
    val screenLifecycleOwner get() = viewLifecycleOwner

    /**
     * Not assigned in this class; while null, opening, closing and lock-mode calls on the drawer
     * do nothing.
     */
    var drawerLayout: DrawerLayout? = null
    /**
     * Last seen entry count of the parent manager.
     */
    var backStackCount = 0

    /**
     * Registers key everywhere it is needed: the shared view model's text, the view model's keys,
     * relays in parent screens and a listener here. On a result the bundle is republished to every
     * child key, dispatched here, and the listener is removed, so each registration fires once.
     */
    fun setActionKey(key: String) {
        sharedViewModel.text = key
        viewModel?.updateRegisteredResultKey(key)
        forwardResultListener(key, true)
        setFragmentResultListener(key) { requestKey, bundle ->
            fragmentResultKeys.forEach { childScreenKey ->
                setFragmentResult(childScreenKey, bundle)
            }
            dispatchResultData(requestKey, bundle)
            clearFragmentResultListener(requestKey)
        }
    }

    /**
     * Walks up while the screen is a child: each parent gets a ChildResultRelay for the key and
     * repeats the step. Example: a child of a child screen registers on its parent and, if that
     * parent is a child too, on the grandparent.
     */
    fun forwardResultListener(key: String, register: Boolean) {
        if (isChildFragment) {
            (parentFragment as? ZPlatformScreenFragment)?.let { parentScreen ->
                parentScreen.setFragmentResultListener(key, ChildResultRelay(parentScreen, register))
                parentScreen.forwardResultListener(key, register)
            }
        }
    }

    // Results that reach this screen go to its list bridges and view model.
    fun onFragmentResult(requestKey: String, result: Bundle?) {
        // A null result is dropped.
        result?.let { dispatchResultData(requestKey, it) }
    }

    /**
     * Never null, unlike collectPassData.
     */
    fun passData(): Bundle = collectPassData() ?: Bundle()

    /**
     * Fades a newly shown top navigation in while the content below it moves to its new place: the
     * container's parent animates the container's bounds. The container's own children keep their
     * offsets (a collapsing header's), which a transition on the container would lay back out.
     */
    fun animateTopNavTransition(topNavigation: View?, container: ViewGroup?) {
        (container?.parent as? ViewGroup)?.layoutTransition = android.animation.LayoutTransition().apply {
            // Only CHANGING is enabled on the parent, so bound changes animate while views added
            // or removed appear at once.
            enableTransitionType(android.animation.LayoutTransition.CHANGING)
        }
        // Only animated screens fade, from fully transparent over 150 ms.
        topNavigation?.takeIf { isAnimated }?.let {
            it.alpha = 0f
            it.animate().alpha(1f).setDuration(150L).start()
        }
    }

    /**
     * The JVM name differs because this extension compiles to the same parameter types as the
     * member above.
     */
    @JvmName("animateTopNavTransitionOf")
    fun View.animateTopNavTransition(container: ViewGroup?) = animateTopNavTransition(this, container)

    /** Screens that cache views drop them here. */
    open fun clearViews() {}

    /**
     * Publishes only when both the key and the bundle are present.
     */
    fun publishResult(requestKey: String?, result: Bundle?) {
        if (requestKey != null && result != null) {
            setFragmentResult(requestKey, result)
        }
    }

    /**
     * Receives each text emitted by the view model's textSubject.
     */
    abstract fun handleExtraRequest(extraRequest: String)

    /**
     * Called when a segment's loading event fires, and for the top navigation bar during
     * onViewCreated.
     */
    abstract fun showSegment(segmentType: ZPlatformUIProtoConstants.ZPSegmentType)

    /**
     * Receives a segment's items from the view model's streams; list header and container items
     * both arrive as container.
     */
    abstract fun showSegmentWithData(
        segmentType: ZPlatformUIProtoConstants.ZPSegmentType,
        list: List<ZPlatformViewData>
    )

    /**
     * Showing also hides the error layout; hiding also empties and hides the progress layout,
     * removing any loader pattern.
     */
    open fun showProgress(showProgress: Boolean) {
        if (showProgress) {
            progressBar?.show()
            hideErrorLayout()
        } else {
            progressBar?.hide()
            progressLayout?.visibility = View.GONE
            progressLayout?.removeAllViews()
        }
    }

    fun hideErrorLayout() {
        // The app bar is expanded, without animation, only when the error layout is not visible;
        // the layout is hidden either way.
        if (errorLayout?.visibility != View.VISIBLE) {
            view?.findViewById<AppBarLayout?>(R.id.z_platform_appbar_layout)?.apply {
                setExpanded(true, false)
            }
        }
        errorLayout?.visibility = View.GONE
    }

    /**
     * LiveData events are bound to the view lifecycle and Rx events to disposable, which
     * onDestroyView clears, so this has to run on every view creation. A child's listener on its
     * own request key is not removed after its first result, unlike the one in setActionKey.
     */
    open fun observeViewModel() {
        if (isChildFragment) {
            arguments?.getString("ZPLATFORM_CHILD_FRAGMENT_REQUEST_KEY")?.let { requestKey ->
                setFragmentResultListener(requestKey) { _, bundle ->
                    dispatchResultData(requestKey, bundle)
                }
            }
        }

        viewModel?.uiState?.observeEvent(viewLifecycleOwner) { uiStateType ->
            when (uiStateType) {
                // Error and empty states stop the progress bar and show the state layout as
                // visible; load shows the configured loader.
                ZPlatformUIProtoConstants.ZPUIStateType.networkError,
                ZPlatformUIProtoConstants.ZPUIStateType.dataError,
                ZPlatformUIProtoConstants.ZPUIStateType.noData -> {
                    progressBar?.hide()
                    updateUiState(uiStateType, null, true)
                }
                ZPlatformUIProtoConstants.ZPUIStateType.load -> {
                    showLoadingPattern(null)
                }
                else -> {}
            }
        }

        viewModel?.topNavigationBarLoading?.observeEvent(viewLifecycleOwner) {
            showSegment(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        }

        viewModel?.searchLoading?.observeEvent(viewLifecycleOwner) {
            showSegment(ZPlatformUIProtoConstants.ZPSegmentType.search)
        }

        viewModel?.bottomNavigationBarLoading?.observeEvent(viewLifecycleOwner) {
            showSegment(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
        }

        viewModel?.listItemLoading?.observeEvent(viewLifecycleOwner) {
            showSegment(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
        }

        viewModel?.listHeaderLoading?.observeEvent(viewLifecycleOwner) {
            showSegment(ZPlatformUIProtoConstants.ZPSegmentType.listHeader)
        }

        viewModel?.containerLoading?.observeEvent(viewLifecycleOwner) {
            showSegment(ZPlatformUIProtoConstants.ZPSegmentType.container)
        }

        viewModel?.collapsingHeaderLoading?.observeEvent(viewLifecycleOwner) {
            showSegment(ZPlatformUIProtoConstants.ZPSegmentType.collapsingHeader)
        }

        viewModel?.floatingHeaderLoading?.observeEvent(viewLifecycleOwner) {
            showSegment(ZPlatformUIProtoConstants.ZPSegmentType.floatingHeader)
        }

        viewModel?.keyboardAccessoryViewLoading?.observeEvent(viewLifecycleOwner) {
            showSegment(ZPlatformUIProtoConstants.ZPSegmentType.keyboardAccessoryView)
        }

        // The event carries the state type, the retry flag and an error code, in that order.
        viewModel?.uiStateMessage?.observeEvent(viewLifecycleOwner) { (uiStateType, refresh, errorCode) ->
            showUiState(uiStateType, refresh, errorCode)
        }

        // Rx streams from here on; they stop when disposable is cleared.
        viewModel?.topNavigationBarItems?.subscribeEvent(disposable) {
            showSegmentWithData(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar, it)
        }

        viewModel?.searchItems?.subscribeEvent(disposable) {
            showSegmentWithData(ZPlatformUIProtoConstants.ZPSegmentType.search, it)
        }

        viewModel?.bottomNavigationBarItems?.subscribeEvent(disposable) {
            showSegmentWithData(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar, it)
        }

        // List header and container items are both drawn through the container segment.
        viewModel?.listHeaderAndContainerItems?.subscribeEvent(disposable) {
            showSegmentWithData(ZPlatformUIProtoConstants.ZPSegmentType.container, it)
        }

        viewModel?.collapsingHeaderItems?.subscribeEvent(disposable) {
            showSegmentWithData(ZPlatformUIProtoConstants.ZPSegmentType.collapsingHeader, it)
        }

        viewModel?.floatingHeaderItems?.subscribeEvent(disposable) {
            showSegmentWithData(ZPlatformUIProtoConstants.ZPSegmentType.floatingHeader, it)
        }

        // Keyboard accessory items arrive as LiveData, unlike the other item streams.
        viewModel?.keyboardAccessoryViewItems?.observeEvent(viewLifecycleOwner) {
            showSegmentWithData(ZPlatformUIProtoConstants.ZPSegmentType.keyboardAccessoryView, it)
        }

        // State is saved into detachedState first so the next onViewCreated restores from it. From
        // API 24 detach and attach are committed at once one after the other; older versions use a
        // single asynchronous transaction. Animations are reset afterwards.
        viewModel?.reloadScreen?.observeEvent(viewLifecycleOwner) {
            // Recreates the view by detaching and re-attaching the fragment, keeping its state
            val fragmentManager = getParentFragmentManager()
            val state = Bundle()
            onSaveInstanceState(state)
            viewModel?.detachedState = state
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fragmentManager.beginTransaction().detach(this).commitNow()
                fragmentManager.beginTransaction().attach(this).commitNow()
            } else {
                fragmentManager.beginTransaction().detach(this).attach(this).commit()
            }
            resetAnimations()
        }

        viewModel?.toastMessage?.observeEvent(viewLifecycleOwner) {
            Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
        }

        viewModel?.permissionsToRequest?.observeEvent(viewLifecycleOwner) {
            // The spread copies the event's array before launching the request.
            permissionLauncher.launch(arrayOf(*it))
        }

        // Below API 23 permissions are granted at install, so each counts as granted there; the
        // rationale flag is still read.
        viewModel?.permissionsToCheck?.observeEvent(viewLifecycleOwner) { permissions ->
            val results = ArrayList<ZPlatformPermissionResult>(permissions.size)
            for (permission in permissions) {
                val isGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                        requireContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
                val shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission)
                results.add(ZPlatformPermissionResult(permission, isGranted, shouldShowRationale))
            }
            viewModel?.onCheckPermissionsResult(results)
        }

        viewModel?.textSubject?.subscribeEvent(disposable) { extraRequest ->
            handleExtraRequest(extraRequest)
        }

        // Lets the view model observe any LiveData on this screen's view lifecycle: first is the
        // LiveData and second its callback, both cast without checks.
        viewModel?.liveDataObserverSubject?.subscribeEvent(disposable) { liveDataHolder ->
            @Suppress("UNCHECKED_CAST")
            (liveDataHolder.first as LiveData<Any?>).observe(viewLifecycleOwner) { value ->
                (liveDataHolder.second as (Any?) -> Unit).invoke(value)
            }
        }

        viewModel?.drawerLockMode?.observeEvent(viewLifecycleOwner) {
            drawerLayout?.setDrawerLockMode(it)
        }

        // Back presses and navigation events are handled by objects built with this screen.
        viewModel?.backPressed?.observeEvent(viewLifecycleOwner, FragmentDismissOnChange(this))

        viewModel?.navigationData?.observeEvent(viewLifecycleOwner, NavigationDataHandler(this))
        // Results from the view model go through a ChildResultRelay with register false.
        viewModel?.setResultEvents?.subscribeEvent(disposable) { ChildResultRelay(this, false)(it.first, it.second) }
        viewModel?.setParentResultEvents?.subscribeEvent(disposable, ParentResultForwarder(this))
        // The parent manager and view lifecycle owner are read now so the registrar gets the ones
        // current at this view creation.
        val fragmentManager = getParentFragmentManager()
        val lifecycleOwner = viewLifecycleOwner
        viewModel?.resultSubscriptionKeys?.subscribeEvent(disposable, ResultListenerRegistrar(this, fragmentManager, lifecycleOwner))
        observeFragmentResults()
    }

    /**
     * Open so a subclass can change how a result that also closes the screen is delivered.
     */
    open fun observeFragmentResults() {
        viewModel?.resultAndFinish?.observeEvent(viewLifecycleOwner) { resultData ->
            // The close is queued before the result goes out, so a screen the result opens is not the one closed.
            goBackActivity()
            setFragmentResult(resultData.first, resultData.second)
        }
    }

    /**
     * Runs on each view creation before the observers attach: clears the pending action and
     * applies the theme mode.
     */
    open fun initBridgeData() {
        pendingAction = null
        zPlatformAppData.getStateData()?.applyThemeMode(requireContext())
    }

    /**
     * Uses errorCode as the pattern id, or else the screen's initial loader pattern. Nothing is
     * drawn without a progress layout, a load segment or a component for that id; otherwise the
     * layout is emptied, data for the components is requested from the bridge, and each component
     * looks up its data by key.
     */
    fun showLoadingPattern(errorCode: String?) {
        val uniqueId = errorCode ?: zpScreen.configuration.initialLoaderPattern
        val rootContainer = progressLayout
        if (uniqueId != null && rootContainer != null) {
            zPlatformAppData.getSettingsData()?.getSegment(ZPlatformUIProtoConstants.ZPUIStateType.load)?.let {
                getComponent(it, zPlatformAppData.getSettingsData(), uniqueId)?.let { item ->
                    rootContainer.removeAllViews()
                    val data = viewModel?.baseBridge?.bindDataError(
                        ZPlatformUIProtoConstants.ZPUIStateType.load,
                        bindComponents(item, zPlatformAppData.getSettingsData())
                    )
                    rootContainer.visibility = View.VISIBLE
                    populateComponent(item, rootContainer, "", { key -> data?.firstOrNull { it.key == key } }, zPlatformComponentListener)
                }
            }
        }
    }

    /**
     * The error layout's tag remembers the last state and code. The same pair again updates the
     * existing views with fresh data; a new pair replaces the tag and builds the component.
     * Example: noData twice with a null code updates, then networkError rebuilds.
     */
    fun updateUiState(uiStateType: ZPlatformUIProtoConstants.ZPUIStateType, errorCode: String?, isRetry: Boolean) {
        val segment = zPlatformAppData.getSettingsData()?.getSegment(uiStateType) ?: return
        val layout = errorLayout ?: return
        val currentState = layout.tag as? Pair<*, *>
        if (currentState != null && currentState.first == uiStateType && currentState.second == errorCode) {
            getComponent(segment, zPlatformAppData.getSettingsData(), errorCode)?.let { item ->
                bindComponents(item, zPlatformAppData.getSettingsData()).takeIf { it.isNotEmpty() }?.let { items ->
                    viewModel?.bindDataError(uiStateType, items)?.let {
                        updateViews(arrayOf<ViewGroup>(layout), it)
                    }
                }
            }
        } else {
            layout.tag = Pair(uiStateType, errorCode)
            showStateComponent(layout, segment, { items ->
                viewModel?.bindDataError(uiStateType, items)
            }, zPlatformComponentListener, errorCode)
        }
        // isRetry true collapses the app bar and shows the layout; false expands the bar and hides
        // the layout.
        view?.findViewById<AppBarLayout?>(R.id.z_platform_appbar_layout)?.setExpanded(!isRetry, false)
        layout.visibility = if (isRetry) View.VISIBLE else View.GONE
    }

    fun showUiState(uiStateType: ZPlatformUIProtoConstants.ZPUIStateType, isRetry: Boolean = true, errorCode: String? = null) {
        when(uiStateType) {
            // Error and empty states go through updateUiState with the caller's retry flag.
            ZPlatformUIProtoConstants.ZPUIStateType.noData, ZPlatformUIProtoConstants.ZPUIStateType.dataError, ZPlatformUIProtoConstants.ZPUIStateType.networkError -> {
                updateUiState(uiStateType, errorCode, isRetry)
            }
            ZPlatformUIProtoConstants.ZPUIStateType.load -> {
                // For load, isRetry chooses between drawing the loader and clearing it.
                if (isRetry) {
                    showLoadingPattern(errorCode)
                } else {
                    progressLayout?.visibility = View.GONE
                    progressLayout?.removeAllViews()
                }
            }
            // Clears both layouts and the error tag, so the next state is built afresh rather than
            // updated.
            ZPlatformUIProtoConstants.ZPUIStateType.UNRECOGNIZED -> {
                progressLayout?.removeAllViews()
                errorLayout?.let {
                    it.tag = null
                    it.removeAllViews()
                    it.visibility = View.GONE
                }
            }
            else -> {}
        }
    }

    /**
     * Links the views of the collapsing header to the views of this top navigation bar
     * and stores a reset for the attached animations in [resetAnimations].
     */
    fun ViewGroup.setupCollapsingAnimations(expandedLayout: ViewGroup?) {
        // The receiver is the top navigation bar. Nothing is linked when it has no children or the
        // screen has no top navigation component, but the reset held before this call is still
        // kept.
        val previousAnimations = resetAnimations
        var reset: () -> Unit = {}
        val topNavBar = takeIf { it.childCount > 0 }
        if (topNavBar != null) {
            val topNav = topNavSegment
            if (topNav != null && getComponent(topNav, zPlatformAppData.getSettingsData()) != null) {
                // For each collapsing header animation, the collapsed view is looked up in the top
                // navigation bar by tag, then by key, and the expanded view by key in the expanded
                // layout.
                collapsingHeaderSegment?.segmentAnimationList?.let { segmentAnimations ->
                    for (animation in segmentAnimations) {
                        val collapsedView = topNavBar.findViewWithTag<View>(animation.key)
                            ?: findViewByKey(topNavBar, animation.key)
                        val animationList = getAnimations(
                            animation, zPlatformAppData.getSettingsData(),
                            ZPlatformUIProto.ZPAnimation.ZPAnimationType.collapse,
                            ZPlatformUIProto.ZPAnimation.ZPAnimationType.fadeIn,
                            ZPlatformUIProto.ZPAnimation.ZPAnimationType.fadeOut,
                            ZPlatformUIProto.ZPAnimation.ZPAnimationType.translate
                        )
                        val expandedView = expandedLayout?.let { findViewByKey(it, animation.key) }
                        // A pair is linked only when the animation includes collapse, both views
                        // exist and they differ; text pairs get a moving copy of the text, other
                        // views are moved themselves.
                        val isCollapsing = hasAny(animationList) {
                            it.animationType == ZPlatformUIProto.ZPAnimation.ZPAnimationType.collapse
                        }
                        val collapsed = collapsedView?.takeIf { isCollapsing }
                        val expanded = expandedView?.takeIf { it != collapsed }
                        if (collapsed != null && expanded != null) {
                            val collapseReset: (() -> Unit)? = if (collapsed is TextView && expanded is TextView) {
                                (expandedLayout?.parent as? ViewGroup)?.let { screenLayout ->
                                    setupTextCollapsing(screenLayout, expanded, collapsed)
                                }
                            } else {
                                (expandedLayout?.parent as? ViewGroup)?.let { screenLayout ->
                                    setupViewCollapsing(screenLayout, expanded, collapsed)
                                }
                            }
                            // Collapse resets run after the resets chained before them, while view
                            // resets run before, as the lambdas below show.
                            val previousReset = reset
                            reset = {
                                previousReset()
                                collapseReset?.invoke()
                            }
                        }
                        // Any expanded view other than the collapsed view also gets its animations
                        // through animateView.
                        expandedView?.takeIf { it != collapsedView }?.let {
                            val viewReset = animateView(it, animationList, activity, expandedLayout)
                            val previousReset = reset
                            reset = {
                                viewReset()
                                previousReset()
                            }
                        }
                    }
                }
                // Top navigation animations apply to views in the bar found the same way.
                topNavSegment?.segmentAnimationList?.let { segmentAnimations ->
                    for (animation in segmentAnimations) {
                        val view = topNavBar.findViewWithTag<View>(animation.key)
                            ?: findViewByKey(topNavBar, animation.key)
                        if (view != null) {
                            val viewReset = animateView(
                                view,
                                getAnimations(
                                    animation, zPlatformAppData.getSettingsData(),
                                    ZPlatformUIProto.ZPAnimation.ZPAnimationType.collapse,
                                    ZPlatformUIProto.ZPAnimation.ZPAnimationType.fadeIn,
                                    ZPlatformUIProto.ZPAnimation.ZPAnimationType.fadeOut,
                                    ZPlatformUIProto.ZPAnimation.ZPAnimationType.translate
                                ),
                                activity,
                                expandedLayout
                            )
                            val previousReset = reset
                            reset = {
                                viewReset()
                                previousReset()
                            }
                        }
                    }
                }
            }
        }
        val collapsingReset = reset
        // The new reset runs first, then the one held before this call, so repeated setups add up
        // rather than replace each other.
        resetAnimations = {
            collapsingReset()
            previousAnimations()
        }
    }

    // Animates a copy of the expanded text between the expanded and the collapsed text
    private fun setupTextCollapsing(screenLayout: ViewGroup, expandedText: TextView, collapsedText: TextView): () -> Unit {
        // An earlier moving copy is removed first, so a screen layout holds only one.
        screenLayout.findViewWithTag<TextView>("COLLAPSING_TEXT_VIEW_TAG")?.let {
            screenLayout.removeView(it)
        }
        // The collapsed text hides and the copy starts invisible; the behaviour decides what
        // shows.
        collapsedText.visibility = View.INVISIBLE
        val animatingText = TextView(screenLayout.context)
        // The copy shows the expanded text, or the collapsed text when the expanded one is empty.
        animatingText.text = expandedText.text?.takeIf { it.isNotEmpty() } ?: collapsedText.text
        animatingText.gravity = expandedText.gravity
        animatingText.textDirection = View.TEXT_DIRECTION_LOCALE
        animatingText.setLineSpacing(expandedText.lineSpacingExtra, expandedText.lineSpacingMultiplier)
        animatingText.typeface = expandedText.typeface
        animatingText.ellipsize = TextUtils.TruncateAt.END
        animatingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, expandedText.textSize)
        animatingText.setTextColor(expandedText.currentTextColor)
        animatingText.tag = "COLLAPSING_TEXT_VIEW_TAG"
        animatingText.visibility = View.INVISIBLE
        // Layout params exist only after addView; the copy takes the expanded text's measured
        // size, which is 0 if it has not been measured.
        screenLayout.addView(animatingText)
        (animatingText.layoutParams as? CoordinatorLayout.LayoutParams)?.apply {
            height = expandedText.measuredHeight
            width = expandedText.measuredWidth
            gravity = Gravity.FILL
        }
        val behaviour = ZPlatformCollapsingBehaviour(expandedText, collapsedText)
        behaviour.animatingView = animatingText
        behaviour.setup()
        // Runs animate(1, 0) on the main dispatcher in the behaviour's own scope.
        behaviour.coroutineScope.launch(Dispatchers.Main) {
            behaviour.animate(1, 0)
        }
        // The returned reset comes from attachCollapsingBehaviour and is chained into
        // resetAnimations by the caller.
        return attachCollapsingBehaviour(screenLayout, behaviour, collapsedText, expandedText, animatingText)
    }

    // Moves the expanded view to the screen layout and keeps a placeholder at its old position
    private fun setupViewCollapsing(screenLayout: ViewGroup, expandedView: View, collapsedView: View): () -> Unit {
        val placeholder = View(screenLayout.context)
        // A zero spec is UNSPECIFIED, which measures the natural size; that size is used when the
        // params give no positive value, as with wrap_content (-2).
        expandedView.measure(0, 0)
        val measuredHeight = expandedView.measuredHeight
        val measuredWidth = expandedView.measuredWidth
        val layoutParams = expandedView.layoutParams
        layoutParams.width = expandedView.layoutParams.width.takeIfPositive() ?: measuredWidth
        layoutParams.height = expandedView.layoutParams.height.takeIfPositive() ?: measuredHeight
        // The placeholder takes the same params object, so it keeps the expanded view's size in
        // the old parent.
        placeholder.layoutParams = layoutParams
        // The placeholder takes the expanded view's tag, and that tag's viewProvider is set to an
        // ExpandedViewProvider for the moved view.
        placeholder.tag = expandedView.tag
        (placeholder.tag as? ZPlatformViewTag)?.viewProvider = ExpandedViewProvider(expandedView)
        (expandedView.parent as? ViewGroup)?.let { container ->
            val index = container.indexOfChild(expandedView)
            (expandedView.parent as? ViewGroup)?.removeView(expandedView)
            (placeholder.parent as? ViewGroup)?.removeView(placeholder)
            placeholder.setPaddingRelative(
                expandedView.paddingStart,
                expandedView.paddingTop,
                expandedView.paddingEnd,
                expandedView.paddingBottom
            )
            // Inserted at the expanded view's old index, so sibling order is unchanged.
            container.addView(placeholder, index)
        }
        screenLayout.addView(expandedView)
        val behaviour = ZPlatformCollapsingBehaviour(expandedView, collapsedView)
        behaviour.animatingView = expandedView
        behaviour.setup()
        // Image scale types are given to the behaviour only when the views are image views;
        // otherwise they stay null.
        val collapsedImage = (collapsedView as? ZDImageView)?.imageView
        val expandedImage = (expandedView as? ZDImageView)?.imageView
        behaviour.collapsedScaleType = collapsedImage?.scaleType
        behaviour.expandedScaleType = expandedImage?.scaleType
        collapsedView.visibility = View.INVISIBLE
        return attachCollapsingBehaviour(screenLayout, behaviour, collapsedView, placeholder, expandedView)
    }

    /**
     * Posts onBackPressed to the main dispatcher, so it runs after the current call returns; with
     * clearListeners the callback is enabled again after the press.
     */
    open fun goBackActivity(clearListeners: Boolean = false) {
        CoroutineScope(Dispatchers.Main).launch {
            requireActivity().onBackPressed()
            if (clearListeners)
                backPressedCallback.isEnabled = true
        }
    }

    override fun onDestroyView() {
        // Animations are reset before the view goes; clear ends the subscriptions but leaves
        // disposable usable for the next view.
        resetAnimations()
        super.onDestroyView()
        disposable.clear()
    }

    override fun onStart() {
        super.onStart()
        mapView?.onStart()
    }

    override fun onStop() {
        super.onStop()
        mapView?.onStop()
    }

    override fun onDetach() {
        super.onDetach()
        // Resets animations again and releases the permission launcher.
        resetAnimations()
        permissionLauncher.unregister()
    }

    /**
     * AppDataStore's shared instance holds the cached app data and locale.
     */
    private fun getDataManager(): AppDataStore {
        return AppDataStore.getInstance()
    }

    /**
     * handleAction and collectPassData let code outside the class reach the screen's action and
     * pass-data paths.
     */
    companion object {
        const val NONE = 0
        // The action dispatchers and the navigation handler reach the screen through these.
        fun handleAction(fragment: ZPlatformScreenFragment, action: ZPlatformUIProto.ZPAction, data: ZPlatformPatternData?) =
            fragment.performComponentAction(action, data)
        fun collectPassData(fragment: ZPlatformScreenFragment) = fragment.collectPassData()
    }
}
