/*
 * A no-argument action that does nothing, exposed as one shared instance.
 */
package com.zoho.desk.asap.asap_community.databinders

class NoOpAction : () -> Unit {
    override fun invoke() = Unit

    companion object {
        val instance = NoOpAction()
    }
}
