/*
 * Runs a required action, then a second action only if one is present.
 */
package com.zoho.desk.platform.sdk.ui.classic

internal class OptionalChainedAction(
    private val firstAction: () -> Unit,
    private val secondAction: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        firstAction()
        secondAction?.invoke()
    }
}
