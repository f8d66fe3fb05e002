/*
 * Provides a no-argument success callback that does nothing when invoked.
 */
package com.zoho.desk.image

internal object LoadImageNoOpSuccess : () -> Unit {

    override fun invoke() {
        // No Op
    }

}
