/*
 * Takes any UI state type and ignores it, as initialize's state listener.
 */
package com.zoho.desk.platform.sdk.ui.classic.autocomplete

import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

internal val NoOpUiStateListener: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit = {

}
