/*
 * Hosts the platform's screen fragments in the fragment_wrapper container and routes
 * activity-level events to them. A ZPlatformUIManager is built through inflatePlatformFragment
 * with the subclass's data bridge, rebuilt in onCreate from the app id that onSaveInstanceState
 * stores, and cleared in onDestroy only when the activity finishes. Activity results arrive
 * through the launcher callback of startActivityForResult or through the onActivityResult hooks.
 * Back presses are resolved against the current screen fragment, its nested fragments and the back
 * stacks before the activity finishes.
 */
package com.zoho.desk.platform.sdk

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.sdk.navigation.ZPlatformOnActionListener
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformScreenFragment
import com.zoho.desk.platform.sdk.ui.util.currentScreenFragment
import com.zoho.desk.platform.sdk.ui.util.nestedFragmentManagerFragments
import com.zoho.desk.platform.sdk.ui.viewmodel.PlatformViewModel
import com.zoho.desk.platform.sdk.ui.viewmodel.ZPlatformViewModelFactory
import com.zoho.desk.platform.sdk.view.R
import androidx.fragment.app.Fragment

abstract class ZPlatformBaseActivity : AppCompatActivity(), ZPlatformOnActionListener {
    /**
     * Created through ZPlatformViewModelFactory and scoped to this activity; setResult passes its
     * text to the UI manager.
     */
    private val viewModel: PlatformViewModel by viewModels {
        ZPlatformViewModelFactory()
    }

    /**
     * Set in onCreate; until then startActivityForResult launches nothing.
     */
    private var activityLauncher: ActivityResultHelper<Intent, ActivityResult>? = null

    /**
     * Lazy, so one provider for this activity is made on first use and shared by every build and
     * refresh call.
     */
    private val getFragmentManager: ZPlatformUIManager.GetFragmentManager by lazy {
        FragmentManagerProvider(this)
    }

    val zPlatformUIManager = ZPlatformUIManager()

    @Deprecated("Deprecated this method, Kindly use inflatePlatformFragment(initArguments, screenId)", ReplaceWith("inflatePlatformFragment(initArguments, screenId)"))
    fun inflatePlatformFragment(
        getDataBridge: ZPlatformUIManager.GetDataBridge,
        initArguments: Bundle? = null,
        screenId: String? = null,
    ) {
        // Same as the newer overload, except that the bridge comes from the argument rather than
        // from getDataBridge().
        zPlatformUIManager.build(
            this,
            R.id.fragment_wrapper,
            getFragmentManager,
            getDataBridge,
            initArguments,
            screenId
        )
    }

    /**
     * Called from onCreate before super.onCreate, so implementations must not depend on state that
     * onCreate sets up.
     */
    abstract fun getDataBridge(): ZPlatformUIManager.GetDataBridge

    fun inflatePlatformFragment(
        initArguments: Bundle? = null,
        screenId: String? = null,
    ) {
        zPlatformUIManager.build(
            this,
            R.id.fragment_wrapper,
            getFragmentManager,
            getDataBridge(),
            initArguments,
            screenId
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Only on recreation: the app id saved in onSaveInstanceState is read back and the manager
        // is refreshed before super.onCreate, which is where the framework restores saved
        // fragments.
        savedInstanceState?.also {
            val id = it.getString("Z_PLATFORM_APP_ID", "")
            zPlatformUIManager.refresh(
                id, this, R.id.fragment_wrapper, getFragmentManager,
                getDataBridge()
            )
        }
        super.onCreate(savedInstanceState)
        activityLauncher = ActivityResultHelper<Intent, ActivityResult>(
            this,
            ActivityResultContracts.StartActivityForResult(),
            null
        )
        setContentView(R.layout.zplatform_fragment_main)
    }

    override fun onDestroy() {
        // Skipped on recreation such as a configuration change, where the next onCreate calls
        // refresh with the saved app id.
        if (isFinishing) {
            zPlatformUIManager.clear()
        }
        // Unregistered on every destroy, because each onCreate creates a new launcher.
        activityLauncher?.launcher?.unregister()
        super.onDestroy()
    }

    /**
     * Both action overloads return false by default; subclasses override them to respond to
     * actions.
     */
    override fun onZPlatformAction(
        screenId: String,
        actionKey: String,
        data: ZPlatformPatternData?,
        passData: () -> Bundle?
    ): Boolean {
        return false
    }

    override fun onZPlatformAction(
        screenId: String,
        navigationKey: String,
        passData: () -> Bundle?
    ): Boolean {
        return false
    }

    fun setResult(data: Bundle?) {
        zPlatformUIManager.setResult(viewModel.text, data)
    }

    /**
     * Each call replaces the callback, so only the latest request's callback receives a result.
     */
    fun startActivityForResult(intent: Intent, resultCallback: (ActivityResult) -> Unit) {
        activityLauncher?.apply {
            callback = ActivityResultCallbackAdapter { result -> resultCallback(result) }
            launcher.launch(intent)
        }
    }

    open fun onActivityResultSuccess(requestCode: Int, data: Bundle?) {}

    open fun onActivityResultFailure(requestCode: Int) {}

    /**
     * Any code other than RESULT_OK, RESULT_CANCELED included, goes to onActivityResultFailure; on
     * success the extras are passed, or null when no Intent came back.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            onActivityResultSuccess(requestCode, data?.extras)
        } else {
            onActivityResultFailure(requestCode)
        }
    }

    private fun getCurrentFragment(): Fragment? {
        return supportFragmentManager.findFragmentById(R.id.fragment_wrapper)
    }

    /**
     * Returns the fragment in fragment_wrapper only when it is a ZPlatformScreenFragment,
     * otherwise null.
     */
    private fun getCurrentBaseFragment(): ZPlatformScreenFragment? {
        val currentFragment = getCurrentFragment()
        return if (currentFragment is ZPlatformScreenFragment) {
            currentFragment
        } else {
            null
        }
    }

    /**
     * Order of checks: with no screen fragment the activity finishes; an enabled screen callback
     * pops a back stack or else closes a drawer or finishes; a disabled one lets the screen's view
     * model decide, unless a nested fragment's callback is enabled.
     */
    override fun onBackPressed() {
        val baseFragment = supportFragmentManager.currentScreenFragment()
        var finishActivity = false
        if (baseFragment != null) {
            if (baseFragment.backPressedCallback.isEnabled) {
                // For example, two child entries make the default handling pop; with one entry in
                // each stack, closing an open drawer consumes the press, otherwise the activity
                // finishes.
                if (baseFragment.childFragmentManager.backStackEntryCount > 1 || supportFragmentManager.backStackEntryCount > 1) {
                    super.onBackPressed()
                } else {
                    finishActivity = !baseFragment.closeDrawerIfOpen()
                }
            } else {
                val nestedFragments = supportFragmentManager.nestedFragmentManagerFragments()
                // The screen's view model handles back press only when no nested screen intercepts it
                if (nestedFragments.all { fragment -> !fragment.backPressedCallback.isEnabled }) {
                    // A null view model gives a null pair, which ends in finishing.
                    val pair = baseFragment.viewModel?.onBackPressed()
                    // When present, the second element carries a screen id and data that are
                    // published before deciding whether to stay.
                    pair?.second?.let { (screenId, data) ->
                        baseFragment.publishResult(screenId, data)
                    }
                    // True means the view model consumed the press, so nothing else happens.
                    if (pair?.first == true) {
                        return
                    } else {
                        finishActivity = true
                    }
                } else {
                    super.onBackPressed()
                }
            }
        } else {
            finishActivity = true
        }
        if (finishActivity) {
            // With more than one activity back stack entry the top one is popped instead; with one
            // or none the activity finishes.
            if (supportFragmentManager.backStackEntryCount > 1) {
                super.onBackPressed()
            } else {
                finish()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stored under the key onCreate reads, so a recreated activity can refresh the manager for
        // the same app id.
        outState.putString("Z_PLATFORM_APP_ID", zPlatformUIManager.getZpAppId())
        super.onSaveInstanceState(outState)

    }
}
