/*
 * A callback that enables the button only when the map's "isValid" value reads as "true" (any
 * case); a missing value disables it.
 */
package com.zoho.desk.conversation.chat.holder

import android.widget.Button

internal class ButtonValidityCallback(private val button: Button) :
    (HashMap<String, Any>) -> Unit {
    override fun invoke(dataObject: HashMap<String, Any>) {
        val isValid = dataObject["isValid"].toString().toBoolean()
        button.isEnabled = isValid
    }
}
