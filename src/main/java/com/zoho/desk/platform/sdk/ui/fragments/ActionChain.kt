/*
 * A no-argument callback that runs first, then second, in that order.
 */
package com.zoho.desk.platform.sdk.ui.fragments

class ActionChain(
    private val first: () -> Unit,
    private val second: () -> Unit
) : () -> Unit {
    override fun invoke() {
        first()
        second()
    }
}
