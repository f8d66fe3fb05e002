/*
 * Hosts platform screens for one cached app, whose id comes from the launching intent's extras.
 * The app data and its data bridge factory are looked up lazily on first use. Both lookups throw
 * when nothing was cached for that id.
 */
package com.zoho.desk.platform.sdk

import android.os.Bundle
import com.zoho.desk.platform.sdk.data.AppDataStore
import com.zoho.desk.platform.sdk.view.R

class ZPlatformMainActivity : ZPlatformBaseActivity() {

    /**
     * Throws when the id extra is missing or the store has no app data for it.
     */
    private val appDataLazy = lazy {
        intent.extras?.getString("Z_PLATFORM_APP_ID")
            ?.let { AppDataStore.getInstance().getAppData(it) }
            ?: throw Exception("ZPlatformLayoutData should be cached via ZPlatformUIManager")
    }
    private val dataBridgeLazy = lazy {
        appDataLazy.value.getProfileData()?.dataBridgeFactory
    }

    override fun getDataBridge() =
        dataBridgeLazy.value ?: throw Exception("ZPlatformLayoutData should be cached via ZPlatformUIManager")

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate and setContentView, so the views inflated
        // below use it.
        var themeRes = AppDataStore.getInstance().selectedVersion
        themeRes?.let {
            setTheme(it)
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.zplatform_fragment_main)
        // Skipped when the activity is recreated with saved state, so the fragment is only added
        // on the first creation.
        if (savedInstanceState == null) {
            val layoutId = intent.extras?.getString("Z_PLATFORM_LAYOUT_ID")
            inflatePlatformFragment(intent.extras, layoutId)
        }
    }

    override fun onActivityResultSuccess(requestCode: Int, result: Bundle?) {
        setResult(result)
    }
}
