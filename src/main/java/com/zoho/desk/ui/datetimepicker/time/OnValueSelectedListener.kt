/*
 * Callbacks for reporting a newly selected TimePoint, enabling the picker and advancing it by
 * index.
 */
package com.zoho.desk.ui.datetimepicker.time

interface OnValueSelectedListener {
    fun onValueSelected(newTime: TimePoint)
    fun enablePicker()
    fun advancePicker(index: Int)
}
