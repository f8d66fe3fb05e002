/*
 * A shared no-argument callback that does nothing when invoked.
 */
package com.zoho.desk.platform.sdk.ui.fragments

object EmptyAction : () -> Unit {
    override fun invoke() {}
}
