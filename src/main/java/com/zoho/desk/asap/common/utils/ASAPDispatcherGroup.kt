package com.zoho.desk.asap.common.utils

/**
 * ASAPDispatcherGroup
 * ===================
 *
 *  A lightweight synchronization utility similar to `DispatchGroup` in iOS (GCD).
 *  Tracks the number of active tasks using internal counter logic.
 *
 *  Useful for waiting on multiple async operations
 *  and then executing a callback once all tasks have called [leave].
 *
 */
class ASAPDispatcherGroup {

    /** Internal counter tracking the number of active tasks. */
    private var count = 0

    /** Stores the callback to run once all tasks have completed. */
    private var runnable: (() -> Unit)? = null

    /** Checks if all tasks have finished and triggers the runnable if any. */
    private fun notifyGroup() {
        // Fires on every leave that drops the count to zero or below, so the callback can run more
        // than once and also after extra leave calls.
        if (count <= 0) {
            runnable?.invoke()
        }
    }

    /**
     * Call when a new asynchronous task starts.
     */
    @Synchronized
    fun enter() {
        count++
    }

    /**
     * Call when an asynchronous task completes.
     * If the counter reaches zero or below, the [notify] callback will be called.
     */
    @Synchronized
    fun leave() {
        // Nothing stops the count going negative; one leave without a matching enter still
        // triggers the callback.
        count--
        notifyGroup()
    }

    /**
     * Registers a callback to run after all tasks have finished.
     *
     * @param r Callback to invoke once the group is empty.
     */
    @Synchronized
    fun notify(r: () -> Unit) {
        // Synchronized with leave, so registering and completing tasks do not interleave.
        // An empty group runs the callback at once.
        runnable = r
        notifyGroup()
    }
}
