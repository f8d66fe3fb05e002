/*
 * Wraps an intent in a chooser, registers a result handler on the given ActivityResultHelper and
 * launches it. An OK result is then passed to a caller-supplied callback under the navigation's
 * request key. It also asks the package manager whether any activity able to handle an intent
 * belongs to a package starting with a prefix. The handler is assigned to helper.callback before
 * launching, so a later launch through the same helper replaces it.
 */
package com.zoho.desk.platform.sdk.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.sdk.ActivityResultCallbackAdapter
import com.zoho.desk.platform.sdk.ActivityResultHelper
import java.util.Locale

/**
 * Launches intents through an [ActivityResultHelper] and checks which packages can handle them.
 */
object NativeIntentLauncher {

    fun launchWithResult(
        helper: ActivityResultHelper<Intent, ActivityResult>?,
        intent: Intent,
        navigationData: ZPlatformNavigationData,
        onResult: (String, Bundle) -> Unit,
    ) {
        // With no helper nothing is launched and onResult is never called.
        helper ?: return
        val chooser = Intent.createChooser(intent, null)
        helper.callback = ActivityResultCallbackAdapter(ActivityResultHandler(onResult, navigationData))
        helper.launcher.launch(chooser)
    }

    /**
     * Only the resolved package name is lowercased, using the default locale, so the prefix must
     * already be lowercase to match. With no resolving activity the result is false.
     */
    fun hasPackageWithPrefix(intent: Intent, context: Context, prefix: String): Boolean =
        context.packageManager.queryIntentActivities(intent, 0).any {
            it.activityInfo.packageName.lowercase(Locale.getDefault()).startsWith(prefix)
        }

    private class ActivityResultHandler(
        private val onResult: (String, Bundle) -> Unit,
        private val navigationData: ZPlatformNavigationData,
    ) : Function1<ActivityResult, Unit> {
        override fun invoke(activityResult: ActivityResult) {
            // Other result codes are dropped, so onResult runs only on RESULT_OK. The returned
            // intent, which may be null, is stored under "ZPlatformResultIntent", and a null
            // request key falls back to an empty key.
            if (activityResult.resultCode == Activity.RESULT_OK) {
                val bundle = Bundle().apply {
                    putParcelable("ZPlatformResultIntent", activityResult.data)
                }
                onResult(navigationData.requestKey ?: "", bundle)
            }
        }
    }
}
