/*
 * Unboxes a nullable Boolean, reading null as false.
 */
package com.zoho.desk.platform.binder.core.data;

public final class BooleanUtil {
    public static final boolean orFalse(Boolean bool) {
        return bool != null ? bool : false;
    }
}
