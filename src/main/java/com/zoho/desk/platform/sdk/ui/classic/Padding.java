/*
 * Holds padding for four sides (start, top, end, bottom). Equality compares all four values, the
 * hash mixes all four, and the string form lists each side by name.
 */
package com.zoho.desk.platform.sdk.ui.classic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zoho.desk.platform.sdk.data.StringBuilderHelper;

import org.jetbrains.annotations.Contract;

public final class Padding {

    public int start;
    public int top;
    public int end;
    public int bottom;

    public Padding(int start, int top, int end, int bottom) {
        this.start = start;
        this.top = top;
        this.end = end;
        this.bottom = bottom;
    }

    // Each bit set in defaultsMask makes the matching argument fall back to 0.
    public Padding(int start, int top, int end, int bottom, int defaultsMask) {
        // For example, Padding(8, 4, 8, 4, 5) sets mask bits 1 and 4, so start and end drop to 0
        // and the result is (0, 4, 0, 4); mask bits above 8 have no effect.
        this((defaultsMask & 1) != 0 ? 0 : start, (defaultsMask & 2) != 0 ? 0 : top,
                (defaultsMask & 4) != 0 ? 0 : end, (defaultsMask & 8) != 0 ? 0 : bottom);
    }

    /**
     * All four sides stay at 0, which is Java's default for int fields.
     */
    public Padding() {
    }

    @Override
    @Contract(value = "null -> false", pure = true)
    public boolean equals(@Nullable Object other) {
        final Padding padding;
        return other instanceof Padding && (padding = (Padding) other) != null &&
                this.start == padding.start &&
                this.end == padding.end &&
                this.top == padding.top &&
                this.bottom == padding.bottom;
    }

    @Override
    public int hashCode() {
        // Folds the sides in the order start, top, end, bottom with a multiplier of 31, so (1, 2,
        // 3, 4) gives 31810. The fields are public and mutable, so changing one changes the hash.
        return ((this.start * 31 + this.top) * 31 + this.end) * 31 + this.bottom;
    }

    @NonNull
    @Contract(pure = true)
    @Override
    public String toString() {
        return StringBuilderHelper.createStringBuilder("ZPlatformUIPadding(start = ").append(this.start).append(", top = ").append(this.top).append(", end = ").append(this.end).append(", bottom = ").append(this.bottom).append(')').toString();
    }
}
