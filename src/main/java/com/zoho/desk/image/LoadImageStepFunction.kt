/*
 * Provides an Rx Function that accepts an integer step and discards it.
 */
package com.zoho.desk.image

import io.reactivex.functions.Function

internal object LoadImageStepFunction : Function<Int, Unit> {

    override fun apply(it: Int) {
        // NoOp
    }

}
