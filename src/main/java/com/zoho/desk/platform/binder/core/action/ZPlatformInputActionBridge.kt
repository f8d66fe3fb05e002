/*
 * Declares input event callbacks, each naming its source by a recordId and fieldName pair and
 * carrying the new text, checked state, focus state or page position. Every method has an empty
 * default, so implementers override only the events they need.
 */
package com.zoho.desk.platform.binder.core.action

import com.zoho.desk.platform.binder.core.ZPlatformBaseDataBridge

public interface ZPlatformInputActionBridge: ZPlatformBaseDataBridge {

    public fun onTextChange(recordId: String, fieldName: String, changedText: String?){}

    public fun onCheckedChange(recordId: String, fieldName: String, isChecked: Boolean){}

    public fun onTextSubmit(recordId: String, fieldName: String, changedText: String?){}

    public fun onFocusChange(recordId: String, fieldName: String, hasFocus: Boolean){}

    public fun onWebContentLoaded(recordId: String, fieldName: String){}

    public fun onPageSelected(recordId: String, fieldName: String, position: Int){}
}
