/*
 * Suspends for delayMillis, then launches the block as a child coroutine on the main dispatcher
 * without waiting for it.
 */
package com.zoho.desk.platform.sdk.ui.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.DelayedBlock(delayMillis: Long, block: suspend CoroutineScope.() -> Unit) {
    delay(delayMillis)
    launch(Dispatchers.Main) {
        block()
    }
}
