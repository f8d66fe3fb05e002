/*
 * Holds a time of day as an hour, minute and second. Ordering, equality and hashing all use the
 * total seconds from toSeconds. add shifts the time by one unit and wraps within a day, and setAM
 * and setPM move the time between the two halves of the day. It is parcelled as three ints, hour
 * then minute then second.
 */
package com.zoho.desk.ui.datetimepicker.time

import android.os.Parcel
import android.os.Parcelable

class TimePoint : Parcelable, Comparable<TimePoint> {

    var hour: Int = 0
        private set
    var minute: Int = 0
        private set
    var second: Int = 0
        private set

    @JvmOverloads
    constructor(h: Int, m: Int = 0, s: Int = 0) {
        hour = h % 24
        minute = m % 60
        second = s % 60
    }

    constructor(time: TimePoint) : this(time.hour, time.minute, time.second)

    /**
     * Values are taken as written, without the modulo reduction of the main constructor.
     */
    constructor(parcel: Parcel) {
        hour = parcel.readInt()
        minute = parcel.readInt()
        second = parcel.readInt()
    }

    enum class TimeUnit2 {
        HOUR, MINUTE, SECOND
    }

    /**
     * Adds value in seconds to the total, then rebuilds this unit and larger ones. Smaller units
     * are kept, and the result wraps within one day. Example: 23:30:00 plus 90 minutes is 90000 s,
     * which wraps to 3600 s, giving 01:00:00.
     */
    fun add(unit: TimeUnit2, value: Int) {
        var val2 = value
        if (unit == TimeUnit2.MINUTE) {
            val2 *= 60
        } else if (unit == TimeUnit2.HOUR) {
            val2 *= 3600
        }
        // Int.mod keeps the sum in 0 until 86400 even when it is negative: 00:00:10 minus 20
        // seconds gives 86390, which is 23:59:50.
        val newVal = (toSeconds() + val2).mod(24 * 3600)
        when (unit) {
            TimeUnit2.SECOND -> {
                val remainder = (newVal % 3600) % 60
                if (remainder < 0) {
                    second = remainder + 60
                    add(TimeUnit2.MINUTE, -1)
                } else {
                    second = remainder
                }
                val minuteRemainder = (newVal % 3600) / 60
                if (minuteRemainder < 0) {
                    minute = minuteRemainder + 60
                    add(TimeUnit2.HOUR, -1)
                } else {
                    minute = minuteRemainder
                }
                val hourRemainder = (newVal / 3600) % 24
                if (hourRemainder < 0) {
                    hour = hourRemainder + 24
                } else {
                    hour = hourRemainder
                }
            }
            TimeUnit2.MINUTE -> {
                val minuteRemainder = (newVal % 3600) / 60
                if (minuteRemainder < 0) {
                    minute = minuteRemainder + 60
                    add(TimeUnit2.HOUR, -1)
                } else {
                    minute = minuteRemainder
                }
                val hourRemainder = (newVal / 3600) % 24
                if (hourRemainder < 0) {
                    hour = hourRemainder + 24
                } else {
                    hour = hourRemainder
                }
            }
            // Only the hour is rebuilt: 10:15:40 plus 15 hours is 90940 s, which wraps to 4540 s,
            // so the hour becomes 1 and the result is 01:15:40.
            TimeUnit2.HOUR -> {
                val hourRemainder = (newVal / 3600) % 24
                if (hourRemainder < 0) {
                    hour = hourRemainder + 24
                } else {
                    hour = hourRemainder
                }
            }
        }
    }

    /**
     * The sign follows the difference in total seconds; for example, 01:00:00 against 00:59:59
     * gives 1.
     */
    override fun compareTo(other: TimePoint): Int {
        return this.hashCode() - other.hashCode()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares from the given unit upward: MINUTE ignores seconds and HOUR checks only the hour.
     */
    fun `equals`(other: TimePoint?, unit: TimeUnit2): Boolean {
        if (other == null) return false
        return when (unit) {
            TimeUnit2.SECOND -> other.second == second && other.minute == minute && other.hour == hour
            TimeUnit2.MINUTE -> other.minute == minute && other.hour == hour
            TimeUnit2.HOUR -> other.hour == hour
        }
    }

    /**
     * Two TimePoints are equal exactly when their toSeconds totals match, which is consistent with
     * hashCode and with compareTo returning 0.
     */
    override fun `equals`(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other == null || javaClass != other.javaClass) {
            return false
        } else {
            val compare = other as TimePoint
            return this.hashCode() == compare.hashCode()
        }
    }

    operator fun get(unit: TimeUnit2): Int {
        return when (unit) {
            TimeUnit2.SECOND -> second
            TimeUnit2.MINUTE -> minute
            else -> hour
        }
    }

    override fun hashCode(): Int {
        return this.toSeconds()
    }

    fun isAM(): Boolean {
        return hour < 12
    }

    fun isPM(): Boolean {
        return !isAM()
    }

    /**
     * Afternoon hours move to the morning, 15 to 3 and 12 to 0; morning hours are left unchanged.
     */
    fun setAM() {
        if (hour >= 12) {
            hour = hour % 12
        }
    }

    /**
     * Morning hours move to the afternoon, 3 to 15 and 0 to 12.
     */
    fun setPM() {
        if (hour < 12) {
            hour = (hour + 12) % 24
        }
    }

    fun toSeconds(): Int {
        return hour * 3600 + minute * 60 + second
    }

    /**
     * Output is unpadded, for example 9h 5m 0s.
     */
    override fun toString(): String {
        return "$hour" + "h " + "$minute" + "m " + "$second" + "s"
    }

    /**
     * The write order must match the read order of the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(hour)
        parcel.writeInt(minute)
        parcel.writeInt(second)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TimePoint> = object : Parcelable.Creator<TimePoint> {
            override public fun createFromParcel(inParcel: Parcel): TimePoint {
                return TimePoint(inParcel)
            }

            override public fun newArray(size: Int): Array<TimePoint?> {
                return arrayOfNulls(size)
            }
        }
    }
}
