/*
 * Runs a suspending block in the caller's own scope, launching nothing.
 */
package com.zoho.desk.platform.sdk.ui.util

import kotlinx.coroutines.CoroutineScope

internal suspend inline fun CoroutineScope.BlockRunner(crossinline block: suspend CoroutineScope.() -> Unit) = block()
