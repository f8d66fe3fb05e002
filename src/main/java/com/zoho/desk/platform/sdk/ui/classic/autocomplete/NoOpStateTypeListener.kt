/*
 * Takes any UI state type and ignores it, as reloadData's state callback.
 */
package com.zoho.desk.platform.sdk.ui.classic.autocomplete

import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

internal val NoOpStateTypeListener: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit = {

}
