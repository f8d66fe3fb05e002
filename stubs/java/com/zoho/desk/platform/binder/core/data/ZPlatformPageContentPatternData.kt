// Stand-in for the help-desk platform's view-pager page (bundled SDK class missing from the sources), written from its callers.
package com.zoho.desk.platform.binder.core.data

import android.os.Bundle

/** One page of a pager item: the screen it shows (pageKey names a navigation), that screen's arguments and its tab title. */
class ZPlatformPageContentPatternData(
    val uniqueId: String,
    val pageKey: String,
    pageData: Bundle? = null,
    val pageTitle: String? = null
) {
    var data: Bundle? = pageData
}
