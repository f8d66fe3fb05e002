/*
 * Callback that stores the absolute value of each received offset as the controller's topOffset.
 */
package com.zoho.desk.asap.kb.utils

import kotlin.math.abs

internal class AbsValueSetter(private val state: ArticleSpeechController) : (Int) -> Unit {
    override fun invoke(value: Int) {
        state.topOffset = abs(value)
    }
}
