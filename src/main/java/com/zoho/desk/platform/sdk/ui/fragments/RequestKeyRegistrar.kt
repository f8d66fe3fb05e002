/*
 * Adds a request key to the fragment's result-key list only if absent, so registering it again
 * adds no duplicate.
 */
package com.zoho.desk.platform.sdk.ui.fragments

class RequestKeyRegistrar(
    private val fragment: ZPlatformScreenFragment
) : (String) -> Unit {

    override fun invoke(requestKey: String) {
        if (!fragment.fragmentResultKeys.contains(requestKey)) {
            fragment.fragmentResultKeys.add(requestKey)
        }
    }
}
