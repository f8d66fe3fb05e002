// Stand-in for the help-desk platform's navigation handler (bundled SDK class missing from the sources), written from its callers.
package com.zoho.desk.platform.binder.core.handlers

import android.os.Bundle
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData

/** What a binder may ask of the screen that hosts it: navigate, go back, hand results to other screens. */
interface ZPlatformOnNavigationHandler {
    fun onBackPressed()
    fun setResult(requestKey: String, data: Bundle)
    fun setParentResult(requestKey: String, data: Bundle)
    fun setResultAndFinish(requestKey: String, data: Bundle)
    fun subscribeForResult(requestKey: String)
    fun restartFragment()
    fun startNavigation(navData: ZPlatformNavigationData)
    fun startNavigation()
}
