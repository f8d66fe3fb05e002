/*
 * A no-op callback for calls that need a success action.
 */
package com.zoho.desk.asap.asap_community.databinders

object EmptySuccessAction : () -> Unit {
    override fun invoke() {

    }
}
