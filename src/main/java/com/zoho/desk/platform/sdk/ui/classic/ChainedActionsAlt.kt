/*
 * Combines two actions into one function that calls the first, then the second.
 */
package com.zoho.desk.platform.sdk.ui.classic

internal class ChainedActionsAlt(
    private val firstAction: () -> Unit,
    private val secondAction: () -> Unit
) : () -> Unit {
    override fun invoke() {
        firstAction()
        secondAction()
    }
}
