/*
 * Default do-nothing loaded callback for the participants preview.
 */
package com.zoho.desk.asap.asap_community.databinders

internal object DefaultLoadedCallback: () -> Unit {
    override fun invoke() {}
}
