/*
 * A deferred callback that, when invoked, stores the captured action as the fragment's pending
 * action and replaces any earlier one.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import com.zoho.desk.platform.proto.ZPlatformUIProto

class PendingActionSetter(
    private val fragment: ZPlatformScreenFragment,
    private val action: ZPlatformUIProto.ZPAction
) : () -> Unit {

    override fun invoke() {
        fragment.pendingAction = action
    }
}
