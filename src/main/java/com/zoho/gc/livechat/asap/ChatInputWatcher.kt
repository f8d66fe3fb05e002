/*
 * Turns an input box's text changes into the enabled state of a button; only onTextChanged does
 * any work.
 */
package com.zoho.gc.livechat.asap

import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView

// Enables the send button only while the input has text
class ChatInputWatcher(val imageView: ImageView?) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        imageView?.let {
            // Re-evaluated on each change, so clearing the box turns the button off again.
            imageView.isEnabled = s != null && s.isNotEmpty()
        }

    }
}
