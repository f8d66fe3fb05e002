/*
 * Months indexed 0 (January) to 11 (December), as in java.util.Calendar; fromIndex maps any other
 * index to UNRECOGNIZED (-1).
 */
package com.zoho.desk.ui.datetimepicker.date.data

enum class Month(val index: Int) {
    UNRECOGNIZED(-1),
    JAN(0),
    FEB(1),
    MAR(2),
    APR(3),
    MAY(4),
    JUN(5),
    JUL(6),
    AUG(7),
    SEP(8),
    OCT(9),
    NOV(10),
    DEC(11);

    companion object {
        fun fromIndex(monthIndex: Int): Month =
            Month.values().firstOrNull { it.index == monthIndex } ?: UNRECOGNIZED
    }
}
