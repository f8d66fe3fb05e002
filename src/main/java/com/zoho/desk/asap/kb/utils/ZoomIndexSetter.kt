/*
 * Sets topOffset to the index's absolute value, so -40 stores 40.
 */
package com.zoho.desk.asap.kb.utils

class ZoomIndexSetter(private val reader: ArticleSpeechController) : (Int) -> Unit {

    override fun invoke(index: Int) {
        reader.topOffset = kotlin.math.abs(index)
    }
}
