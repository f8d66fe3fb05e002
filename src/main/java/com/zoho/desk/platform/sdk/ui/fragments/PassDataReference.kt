/*
 * A callback that returns the receiver fragment's passData bundle on each call.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import android.os.Bundle

class PassDataReference(
    private val receiver: ZPlatformScreenFragment
) : () -> Bundle {
    override fun invoke(): Bundle {
        return receiver.passData()
    }

}
