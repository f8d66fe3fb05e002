/*
 * Supplies colours, 12/24-hour mode, AM/PM availability, range checks and rounding for the time
 * picker; CircleView reads the accent colour and hour mode from it.
 */
package com.zoho.desk.ui.datetimepicker.time

interface TimePickerController {
    fun getAccentColor(): Int
    fun getPickerColor(): Int
    fun is24HourMode(): Boolean
    fun isAmDisabled(): Boolean
    fun isPmDisabled(): Boolean
    fun isOutOfRange(timePoint: TimePoint, index: Int): Boolean
    fun roundToNearest(timePoint: TimePoint, resolution: TimePoint.TimeUnit2): TimePoint
}
