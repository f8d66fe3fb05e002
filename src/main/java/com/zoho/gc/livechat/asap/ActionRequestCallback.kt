/*
 * Function object that passes each parameter map it receives, with its fixed action, to
 * submitAction.
 */
package com.zoho.gc.livechat.asap

import java.util.HashMap

internal class ActionRequestCallback(
    private val viewModel: ChatViewModel,
    private val action: String
) : (HashMap<String, Any>) -> Unit {
    override fun invoke(params: HashMap<String, Any>) {
        viewModel.submitAction(params, action)
    }
}
