// Stand-in for the help-desk platform's refresh failure action (bundled SDK class missing from the sources), written from its caller.
package com.zoho.desk.platform.sdk

import android.util.Log

/** The failure action of a UI refresh: unlike the first build it does not throw, the screens already built stay. */
object RefreshFailureAction : () -> Unit {
    override fun invoke() {
        Log.w("ZohoPlatformSDK ", "UI refresh failed; the current UI definition stays")
    }
}
