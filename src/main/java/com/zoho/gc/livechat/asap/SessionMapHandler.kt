/*
 * Passes each map it is invoked with to the view model's language-preference update.
 */
package com.zoho.gc.livechat.asap

class SessionMapHandler(private val viewModel: ChatViewModel) : Function1<HashMap<String, Any>, Unit> {
    override fun invoke(map: HashMap<String, Any>) {
        viewModel.updateLanguagePreferences(map)
    }
}
