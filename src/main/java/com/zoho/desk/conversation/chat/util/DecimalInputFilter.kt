/*
 * Limits an editable field to a signed decimal by testing the text each edit would produce against
 * a pattern.
 */
package com.zoho.desk.conversation.chat.util

import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils

import java.util.regex.Pattern

internal class DecimalInputFilter constructor(precision: Int?) : InputFilter {

    // Optional sign, digits, and an optional fraction of up to `precision` digits (100 if null).
    private val pattern: Pattern = Pattern.compile(
        "-?[0-9]{0,100}+((\\.[0-9]{0,${precision ?: 100}})?)||(\\.)?"
    )

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val subJectedToFilter = source.subSequence(start, end).toString()
        // Text after the edit: e.g. typing "5" after "1.2" gives "1.25", allowed when precision is
        // at least 2.
        val resultantString = dest.subSequence(0, dstart).toString() +
            subJectedToFilter + dest.subSequence(dend, dest.length).toString()
        val matcher = pattern.matcher(resultantString)
        // Null keeps the edit; a rejected deletion returns the replaced text so it stays, and any
        // other rejected edit inserts nothing.
        return if (matcher.matches()) null
        else if (TextUtils.isEmpty(source)) {
            return dest.subSequence(dstart, dend)
        } else ""

    }
}
