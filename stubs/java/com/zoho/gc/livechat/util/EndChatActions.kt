// Stand-in for the help-desk live-chat SDK's missing end-chat dialog action types (written from ChatUtils and its callers).
package com.zoho.gc.livechat.util

/** Runs when the user proceeds to a new session from the end-chat dialog. */
typealias ProceedAction = () -> Unit

/** Runs when the user closes the chat widget from the end-chat dialog. */
typealias CloseAction = () -> Unit
