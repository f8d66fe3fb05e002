/*
 * Wires platform UI views to their data, actions and input events. bindViewData stores a
 * ZPlatformUILiveData in the view's tag, and the click dispatchers later read that tag to reach
 * the component listener, so a view's data must be bound before a tap or long press can be
 * delivered. Text, focus and checked helpers turn platform callbacks into plain lambdas, and the
 * selection and clipboard helpers turn off copying when the component listener asks for it. The
 * extensions at the end forward to the matching top-level functions.
 */
package com.zoho.desk.platform.sdk.ui.classic

import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView

import androidx.core.widget.TextViewCompat

import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPAction
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPAction.ZPActionType
import com.zoho.desk.platform.sdk.navigation.data.ZPlatformUILiveData
import com.zoho.desk.platform.sdk.ui.classic.webview.EditorWebView
import com.zoho.desk.platform.sdk.ui.classic.webview.util.WebViewJsCommand
import com.zoho.desk.platform.sdk.ui.classic.webview.util.WebViewUtils
import com.zoho.desk.platform.sdk.ui.util.ColorUtils2

/**
 * Reads the live data that bindViewData put in the tag; if the tag holds anything else, or the
 * listener or its onClick is null, the tap is ignored. onClick always gets null as its second
 * argument.
 */
internal fun dispatchTagClick(view: View, action: ZPAction, clickedView: View) {
    val liveData = view.tag as? ZPlatformUILiveData
    liveData?.componentListener?.onClick?.invoke(action, null)
}

/**
 * Sends the long press through the same onClick callback as a tap, and returns true so the press
 * counts as handled even when no listener is found.
 */
internal fun dispatchTagLongClick(view: View, action: ZPAction, clickedView: View): Boolean {
    val liveData = view.tag as? ZPlatformUILiveData
    liveData?.componentListener?.onClick?.invoke(action, null)
    return true
}

// Removes share, copy and cut from the text selection menu.
internal val actionModeCallback = object : ActionMode.Callback {
    // Removes the items each time the menu is prepared; shareText is removed only from Android M
    // on, where that id exists.
    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        if (SDK_INT >= Build.VERSION_CODES.M) menu?.removeItem(android.R.id.shareText)
        menu?.removeItem(android.R.id.copy)
        menu?.removeItem(android.R.id.cut)
        return true
    }

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?) = true
    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?) = false
    override fun onDestroyActionMode(mode: ActionMode?) = Unit
}

/**
 * Acts only when enableTextCopy is exactly false; a null listener or flag keeps the default menus,
 * unlike applyClipboardPolicy, which treats null as copy disabled.
 */
internal fun applySelectionCallback(text: EditText, componentListener: ZPlatformComponentListener?) {
    if (componentListener?.enableTextCopy == false) {
        text.customSelectionActionModeCallback = actionModeCallback
        TextViewCompat.setCustomSelectionActionModeCallback(text, actionModeCallback)
        if (SDK_INT >= Build.VERSION_CODES.M) text.customInsertionActionModeCallback = actionModeCallback
        // The listener below returns true, so every long press on the field is reported as
        // handled.
        text.isLongClickable = true
        text.setOnLongClickListener {
            true
        }
    }
}

internal fun focusAndSelectEnd(view: View) {
    view.requestFocus()
    // A view that is neither an EditText nor an EditorWebView only gets focus, with no caret move
    // and no keyboard.
    when (view) {
        is EditText -> {
            // Puts the caret after the last character, e.g. at 3 for "abc"; null text gives 0.
            view.setSelection(view.text?.length ?: 0)
            ColorUtils2.showKeyboard(view)
        }
        is EditorWebView -> {
            // Place the caret at the end of the WebView content once the page has finished loading.
            if (view.isPageFinished) {
                view.evaluateJavascript(
                    WebViewUtils.buildJavascriptCall(WebViewJsCommand.SET_FOCUS_TO_CONTENT), null
                )
            }
            // The keyboard is requested even while the page is still loading, when no caret is
            // placed.
            ColorUtils2.showKeyboard(view)
        }
    }
}

internal fun setMaxLength(view: TextView, length: Int?) {
    if (length != null) {
        // Replaces all existing input filters with a single length limit; a null length leaves the
        // filters as they are.
        view.filters = arrayOf(InputFilter.LengthFilter(length))
    }
}

internal fun <T : ZPlatformViewData> bindViewData(
    view: View,
    fieldName: String,
    componentListener: ZPlatformComponentListener? = null,
    recordId: String? = null,
    onData: ((T) -> Unit)? = null
) {
    // The id is the field name's hash, so views bound to the same field name share an id, and
    // different names can collide.
    view.id = fieldName.hashCode()
    // Overwrites any earlier tag, which the click dispatchers expect to find here. The cast to T
    // is unchecked, so a wrong data type only fails once onData runs.
    view.tag = ZPlatformUILiveData(
        key = fieldName,
        recordId = recordId,
        componentListener = componentListener,
        postValue = { data -> @Suppress("UNCHECKED_CAST") onData?.invoke(data as T) }
    )
}


internal fun bindActions(view: View, actions: List<ZPAction>?) {
    // A null list binds nothing, and only tap and longPress are handled; a later action of the
    // same type replaces the listener set by an earlier one.
    actions?.forEach { action ->
        when (action.uiActionType) {
            ZPActionType.tap -> {
                view.setOnClickListener { dispatchTagClick(view, action, it) }
                view.applyRippleBackground()
            }
            ZPActionType.longPress -> {
                view.setOnLongClickListener { dispatchTagLongClick(view, action, it) }
                view.applyRippleBackground()
            }
            else -> Unit
        }
    }
}


private fun notifyFocusChanged(
    listener: (Boolean) -> Unit,
    field: View,
    hasFocus: Boolean
) {
    listener(hasFocus)
}


private fun notifyCheckedChanged(
    listener: (Boolean) -> Unit,
    field: CompoundButton,
    isChecked: Boolean
) {
    listener(isChecked)
}


internal fun bindTextInput(
    text: EditText,
    inputFormat: String?,
    onTextChange: (String?) -> Unit,
    onTextSubmit: (String?) -> Unit,
    onFocusChange: (Boolean) -> Unit
) {
    // Adds a watcher rather than replacing one, so binding a field twice reports each change
    // twice; text set from code is reported too.
    text.addTextChangedListener(object : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = onTextChange(s?.toString())
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun afterTextChanged(s: Editable?) = Unit
    })
    // Unlike the watcher above, this replaces any earlier focus listener.
    text.setOnFocusChangeListener { hasFocusView, hasFocus ->
        notifyFocusChanged(
            listener = onFocusChange,
            field = hasFocusView,
            hasFocus = hasFocus
        )
    }
    if (inputFormat != null) {
        // "search" gives a search key and any other non-null format gives Done; a null format
        // leaves imeOptions and the editor action listener unset.
        val action = if (inputFormat == "search") EditorInfo.IME_ACTION_SEARCH else EditorInfo.IME_ACTION_DONE
        text.imeOptions = action
        text.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == action) {
                ColorUtils2.hideKeyboard(v)
                onTextSubmit(v.text?.toString())
                true
            } else false
        }
    }
}

internal fun bindCheckedChange(view: CompoundButton, onCheckedChange: (Boolean) -> Unit) {
    // Replaces any earlier checked-change listener and forwards only the new checked state.
    view.setOnCheckedChangeListener { button, isChecked ->
        notifyCheckedChanged(
            listener = onCheckedChange,
            field = button,
            isChecked = isChecked
        )
    }
}

/**
 * Clipboard gate for a [EditorWebView].
 *
 * - Copy enabled: clipboard actions on, and long-press left untouched.
 * - Otherwise: the clipboard is disabled and the view swallows long-press.
 */
internal fun applyClipboardPolicy(view: EditorWebView, componentListener: ZPlatformComponentListener?) {
    // A null listener or a null flag counts as copy disabled.
    val copyEnabled = componentListener?.enableTextCopy ?: false
    view.setClipboardDisabled(!copyEnabled)
    if (!copyEnabled) {
        view.isLongClickable = true
        view.setOnLongClickListener { consumeLongClick(view) }
    }
}

internal fun consumeLongClick(view: View) = true

// Most callers register a view's data with the view as receiver.
@JvmName("bindViewDataOf")
internal fun View.bindViewData(fieldName: String, componentListener: ZPlatformComponentListener? = null,
    recordId: String? = null, onData: ((ZPlatformViewData) -> Unit)? = null) = bindViewData(this, fieldName, componentListener, recordId, onData)
@JvmName("setMaxLengthOf")
internal fun TextView.setMaxLength(length: Int?) = setMaxLength(this, length)
@JvmName("bindTextInputOf")
internal fun EditText.bindTextInput(inputFormat: String?, onTextChange: (String?) -> Unit, onTextSubmit: (String?) -> Unit,
    onFocusChange: (Boolean) -> Unit) = bindTextInput(this, inputFormat, onTextChange, onTextSubmit, onFocusChange)
@JvmName("bindActionsOf")
internal fun View.bindActions(actions: List<ZPAction>?) = bindActions(this, actions)
@JvmName("bindCheckedChangeOf")
internal fun CompoundButton.bindCheckedChange(onCheckedChange: (Boolean) -> Unit) = bindCheckedChange(this, onCheckedChange)
@JvmName("applyClipboardPolicyOf")
internal fun EditorWebView.applyClipboardPolicy(componentListener: ZPlatformComponentListener?) = applyClipboardPolicy(this, componentListener)
@JvmName("focusAndSelectEndOf")
internal fun View.focusAndSelectEnd() = focusAndSelectEnd(this)
