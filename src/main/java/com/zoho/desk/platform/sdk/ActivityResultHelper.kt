/*
 * Registers the given result contract on the caller as soon as the helper is built, and exposes
 * the launcher to start it. Each result goes to whatever callback is set when the result arrives,
 * so the callback can be swapped or cleared later.
 */
package com.zoho.desk.platform.sdk

import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract

class ActivityResultHelper<Input, Result>(
    caller: ActivityResultCaller,
    contract: ActivityResultContract<Input, Result>,
    var callback: ActivityResultCallback<Result>?
) {
    val launcher: ActivityResultLauncher<Input> =
        caller.registerForActivityResult(contract) { result ->
            handleResult(this, result)
        }

    companion object {
        private fun <Input, Result> handleResult(
            helper: ActivityResultHelper<Input, Result>,
            result: Result
        ) {
            // A null callback drops the result without any error.
            helper.callback?.onActivityResult(result)
        }
    }
}
