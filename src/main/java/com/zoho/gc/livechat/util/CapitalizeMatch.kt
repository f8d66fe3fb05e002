/*
 * Regex replacement transform that turns each match into its last character, upper-cased under the
 * root locale, so "_a" becomes "A".
 */
package com.zoho.gc.livechat.util

import java.util.Locale
import kotlin.text.MatchResult

internal object CapitalizeMatch: Function1<MatchResult, CharSequence> {
    override fun invoke(result: MatchResult): CharSequence {
        return result.value.last().toString().uppercase(Locale.ROOT)
    }
}
