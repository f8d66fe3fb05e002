/*
 * Parcelable limits on selectable times: range checks and rounding at a given resolution, plus
 * flags that disable AM or PM.
 */
package com.zoho.desk.ui.datetimepicker.time

import android.os.Parcelable

interface TimePointLimiter : Parcelable {
    fun isOutOfRange(time: TimePoint, index: Int, resolution: TimePoint.TimeUnit2): Boolean
    fun roundToNearest(
        time: TimePoint,
        resolution: TimePoint.TimeUnit2,
        nextResolution: TimePoint.TimeUnit2
    ): TimePoint

    fun isAmDisabled(): Boolean
    fun isPmDisabled(): Boolean
}
