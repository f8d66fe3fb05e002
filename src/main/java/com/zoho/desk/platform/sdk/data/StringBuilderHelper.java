/*
 * Creates a StringBuilder seeded with the given text; a null argument appends the four characters
 * "null".
 */
package com.zoho.desk.platform.sdk.data;

import androidx.annotation.NonNull;

public final class StringBuilderHelper {

    @NonNull
    public static StringBuilder createStringBuilder(String initial) {
        return new StringBuilder().append(initial);
    }
}
