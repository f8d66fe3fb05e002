/*
 * Passes each key and its possibly null bundle straight to the receiver's onFragmentResult.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import android.os.Bundle

class ResultForwarder(
    private val receiver: ZPlatformScreenFragment
) : (String, Bundle?) -> Unit {
    override fun invoke(key: String, data: Bundle?) {
        receiver.onFragmentResult(key, data)
    }
}
