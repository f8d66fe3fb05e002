/*
 * Stores the index's absolute value as topOffset; -40 becomes 40.
 */
package com.zoho.desk.asap.kb.utils

class ScrollIndexSetter(private val reader: ArticleSpeechController) : (Int) -> Unit {

    override fun invoke(index: Int) {
        reader.topOffset = kotlin.math.abs(index)
    }
}
