/*
 * Do-nothing loaded callback used by the full participants list.
 */
package com.zoho.desk.asap.asap_community.databinders

internal object NoOpLoadedCallback: () -> Unit {
    override fun invoke() {}
}
