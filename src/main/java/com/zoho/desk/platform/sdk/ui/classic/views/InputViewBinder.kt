/*
 * Binds platform input items to Android text views, routing typed text, submits, focus changes and
 * picked dates to the component listener's input action bridge under a record id and key. Edit
 * texts get item styling first, then the bound hint, text and length limit. Date and date-time
 * items open themed picker dialogs. Each pick is stored in the view's tag live data, so reopening
 * the picker starts from the last picked value. The object at the end exposes the binders with the
 * view as the first argument, and toInputType maps platform input types to Android keyboard flags.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPInputType
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.sdk.data.AppDataStore
import com.zoho.desk.platform.sdk.navigation.data.ZPlatformUILiveData
import com.zoho.desk.platform.sdk.ui.classic.ViewStyles
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.bindActions
import com.zoho.desk.platform.sdk.ui.classic.bindTextInput
import com.zoho.desk.platform.sdk.ui.classic.setMaxLength
import com.zoho.desk.platform.sdk.ui.theme.ThemeColorResolver
import com.zoho.desk.ui.datetimepicker.date.ZDDatePickerDialog
import com.zoho.desk.ui.datetimepicker.time.TimePickerDialog
import java.util.Calendar

/**
 * Styling is applied before the data values, and every data step is skipped when data is null,
 * which leaves the current hint, text and limit in place.
 */
internal fun EditText.bindEditText(
    data: ZPlatformViewData?,
    item: ZPItem,
    componentListener: ZPlatformComponentListener?,
    isSingleLine: Boolean,
) {
    ViewStyles.applyItemStyle(
        item, componentListener, data,
        EditTextItemBinder(this, item, componentListener, data, isSingleLine)
    )
    data?.let {
        it.dataValue?.placeHolderData?.let { hint -> this.hint = hint }
        // Writing the text only when it differs stops a rebind with the same value from calling
        // setText, which would fire text watchers again and reset the cursor while the user types.
        if (this.text?.toString() != data.dataValue?.data) this.setText(data.dataValue?.data)
        this.setMaxLength(data.maxCharacter)
    }
}

internal fun TextView.bindDateClickListener(
    item: ZPItem,
    componentListener: ZPlatformComponentListener?,
    data: ZPlatformViewData?,
    onTextChange: (text: String) -> Unit,
) {
    // The input type is read once at bind time and captured by the listener, so a tap uses the
    // type the view was bound with.
    val inputType = item.input.inputType
    this.setOnClickListener { view -> showDatePicker(this, data, item, componentListener, inputType, onTextChange, view) }
}

internal fun TextView.bindDateInput(
    item: ZPItem,
    recordId: String,
    key: String,
    componentListener: ZPlatformComponentListener?,
    data: ZPlatformViewData?,
) {
    // Only datePicker and dateTimePicker items get this handling; for any other input type the
    // view is left untouched.
    if (item.input.inputType == ZPlatformUIProto.ZPInputType.datePicker || item.input.inputType == ZPlatformUIProto.ZPInputType.dateTimePicker) {
        // Only TextInputEditText views get disableInteraction; other TextViews keep their own
        // behaviour and only gain the click listener.
        if (this is TextInputEditText) {
            this.disableInteraction()
        }
        // The picker hands back a formatted string, which is forwarded with the record id and key
        // exactly like typed text.
        this.bindDateClickListener(item, componentListener, data) {
            componentListener?.zPlatformInputActionBridge?.onTextChange(
                recordId, key, it
            )
        }
    }
}

internal fun TextView.bindTextInput(recordId: String, key: String, item: ZPItem, componentListener: ZPlatformComponentListener?) {
    val inputType = item.input.inputType
    // Picker items bind their action list instead of text callbacks. A view that is neither a
    // picker item nor an EditText gets no binding.
    if (inputType == ZPlatformUIProto.ZPInputType.picker) {
        this.bindActions(item.actionsList)
    } else if (this is EditText) {
        this.bindTextInput(
            item.input.returnType,
            onTextChange = {
                componentListener?.zPlatformInputActionBridge?.onTextChange(
                    recordId, key, it
                )
            },
            onTextSubmit = {
                componentListener?.zPlatformInputActionBridge?.onTextSubmit(
                    recordId, key, it
                )
            },
            onFocusChange = {
                componentListener?.zPlatformInputActionBridge?.onFocusChange(
                    recordId, key, it
                )
            },
        )
    }
}

private fun TextView.showDatePicker(
    view: TextView,
    data: ZPlatformViewData?,
    item: ZPItem,
    componentListener: ZPlatformComponentListener?,
    inputType: ZPlatformUIProto.ZPInputType,
    onTextChange: ((text: String) -> Unit),
    v: View,
) {
    // The tag holds the live data that keeps a Pair of the bound data and the last picked
    // Calendar; when the tag is not that type, nothing is saved between openings.
    val zPlatformUILiveData = view.tag as? ZPlatformUILiveData
    val newDate = zPlatformUILiveData?.data as? Pair<*, *>
    // A fresh Calendar is created on every opening, and the pick callbacks later overwrite it and
    // store it.
    val currentDateTime = Calendar.getInstance()
    // A date already picked on this view takes precedence over the bound data
    val savedCalendar = newDate?.second as Calendar?
    val value = data?.dataValue?.rawData as? Calendar
    // The start value is chosen in order: the saved pick, then the bound raw Calendar, then now.
    val calendar = savedCalendar ?: value ?: currentDateTime
    val year = calendar.get(Calendar.YEAR)
    val month = calendar.get(Calendar.MONTH)
    val day = calendar.get(Calendar.DAY_OF_MONTH)
    val hour = calendar.get(Calendar.HOUR_OF_DAY)
    val minute = calendar.get(Calendar.MINUTE)


    val datePickerDialog = ZDDatePickerDialog(
        context, { _, i, i2, i3 ->
            var datePickerValue = "$i-${i2 + 1}-$i3"
            if (inputType == ZPlatformUIProto.ZPInputType.dateTimePicker) {
                // The time dialog opens from inside the date callback, so it appears only after a
                // date is chosen. It starts at the hour and minute of the chosen start calendar.
                val timePickerDialog = TimePickerDialog(context, { _, h: Int, m: Int ->
                    datePickerValue = "$datePickerValue-$h-$m"

                    // Only year through minute are set, so seconds and milliseconds stay as they
                    // were when the dialog opened.
                    currentDateTime.set(i, i2, i3, h, m)
                    // The pick is saved to the live data before the text callback runs, so the
                    // next opening starts from it.
                    zPlatformUILiveData?.data = Pair(data, currentDateTime)
                    onTextChange(datePickerValue)
                }, hour, minute, false)

                val appDataStore = AppDataStore.getInstance()
                // The locale stored in AppDataStore is used when set; otherwise the dialog
                // context's configuration locale is used.
                val locale = appDataStore.locale ?: timePickerDialog.context.resources.configuration.locale
                timePickerDialog.setLocale(locale)
                ThemeColorResolver.resolveColor(item.style.tintColorId, componentListener?.zPlatformThemeData, null)?.let { timePickerDialog.setAccentColor(it) }
                // Each conditional style is looked up by name. A colour is applied only when both
                // the style field and its resolved theme colour are present, so missing entries
                // leave the dialog defaults.
                val timeHeader = ViewStyles.findConditionalItemStyle(item, componentListener, "ZPlatformTimeHeader")
                timeHeader?.bgColorId?.let { ThemeColorResolver.resolveColor(it, componentListener?.zPlatformThemeData) }?.let { timePickerDialog.setHeaderBackgroundColor(it) }
                timeHeader?.tintColorId?.let { ThemeColorResolver.resolveColor(it, componentListener?.zPlatformThemeData) }?.let { timePickerDialog.setHeaderSelectedTextColor(it) }
                timeHeader?.textStyle?.textColorId?.let { ThemeColorResolver.resolveColor(it, componentListener?.zPlatformThemeData) }?.let { timePickerDialog.setHeaderUnSelectedTextColor(it) }
                val timePicker = ViewStyles.findConditionalItemStyle(item, componentListener, "ZPlatformTimePicker")
                timePicker?.bgColorId?.let { ThemeColorResolver.resolveColor(it, componentListener?.zPlatformThemeData) }?.let { timePickerDialog.setBackgroundColor(it) }
                timePicker?.tintColorId?.let { ThemeColorResolver.resolveColor(it, componentListener?.zPlatformThemeData) }?.let { timePickerDialog.setCirclePickerColor(it) }
                // One text colour is applied to both the OK and Cancel buttons.
                timePicker?.textStyle?.textColorId?.let { ThemeColorResolver.resolveColor(it, componentListener?.zPlatformThemeData) }?.let {
                    timePickerDialog.setOkColor(it)
                    timePickerDialog.setCancelColor(it)
                }
                val circularView = ViewStyles.findConditionalItemStyle(item, componentListener, "ZPlatformCircularView")

                circularView?.bgColorId?.let { ThemeColorResolver.resolveColor(it, componentListener?.zPlatformThemeData) }?.let { timePickerDialog.setCircleViewColor(it) }
                circularView?.tintColorId?.let { ThemeColorResolver.resolveColor(it, componentListener?.zPlatformThemeData) }?.let { timePickerDialog.setPickerSelectedTextColor(it) }
                circularView?.textStyle?.textColorId?.let { ThemeColorResolver.resolveColor(it, componentListener?.zPlatformThemeData) }?.let { timePickerDialog.setPickerTextColor(it) }
                timePickerDialog.show()
            } else {
                // A date-only pick keeps the hour and minute of the moment the dialog opened,
                // because only year, month and day are overwritten.
                currentDateTime.set(i, i2, i3)
                zPlatformUILiveData?.data = Pair(data, currentDateTime)
                onTextChange(datePickerValue)
            }

        }, year, month, day
    )
    // The date dialog gets the same locale rule as the time dialog, followed by its own set of
    // named styles.
    val appDataStore = AppDataStore.getInstance()
    val locale = appDataStore.locale ?: datePickerDialog.context.resources.configuration.locale
    datePickerDialog.setLocale(locale)
    ThemeColorResolver.resolveColor(item.style.tintColorId, componentListener?.zPlatformThemeData, null)?.let { datePickerDialog.setAccentColor(it) }
    val dateHeader = ViewStyles.findConditionalItemStyle(item, componentListener, "ZPlatformDateHeader")
    dateHeader?.bgColorId?.let { ThemeColorResolver.resolveColor(it, componentListener?.zPlatformThemeData) }?.let { datePickerDialog.setHeaderBackgroundColor(it) }
    dateHeader?.tintColorId?.let { ThemeColorResolver.resolveColor(it, componentListener?.zPlatformThemeData) }?.let { datePickerDialog.setHeaderSelectedTextColor(it) }
    dateHeader?.textStyle?.textColorId?.let { ThemeColorResolver.resolveColor(it, componentListener?.zPlatformThemeData) }?.let { datePickerDialog.setHeaderUnselectedTextColor(it) }
    val calendarHeader = ViewStyles.findConditionalItemStyle(item, componentListener, "ZPlatformCalendarHeader")
    // The calendar header style uses its text colour for the month header, and its background and
    // tint for the calendar icon.
    calendarHeader?.textStyle?.textColorId?.let { ThemeColorResolver.resolveColor(it, componentListener?.zPlatformThemeData) }?.let { datePickerDialog.setMonthHeaderColor(it) }
    calendarHeader?.bgColorId?.let { ThemeColorResolver.resolveColor(it, componentListener?.zPlatformThemeData) }?.let { datePickerDialog.setCalendarIconBackgroundColor(it) }
    calendarHeader?.tintColorId?.let { ThemeColorResolver.resolveColor(it, componentListener?.zPlatformThemeData) }?.let { datePickerDialog.setCalendarIconTintColor(it) }
    val datePicker = ViewStyles.findConditionalItemStyle(item, componentListener, "ZPlatformDatePicker")
    datePicker?.bgColorId?.let { ThemeColorResolver.resolveColor(it, componentListener?.zPlatformThemeData) }?.let { datePickerDialog.setBackgroundColor(it) }
    datePicker?.tintColorId?.let { ThemeColorResolver.resolveColor(it, componentListener?.zPlatformThemeData) }?.let { datePickerDialog.setWeekDaysColor(it) }
    datePicker?.textStyle?.textColorId?.let { ThemeColorResolver.resolveColor(it, componentListener?.zPlatformThemeData) }?.let { datePickerDialog.setButtonColor(it) }
    val date = ViewStyles.findConditionalItemStyle(item, componentListener, "ZPlatformDate")
    date?.bgColorId?.let { ThemeColorResolver.resolveColor(it, componentListener?.zPlatformThemeData) }?.let { datePickerDialog.setSelectedDateBackgroundColor(it) }
    date?.tintColorId?.let { ThemeColorResolver.resolveColor(it, componentListener?.zPlatformThemeData) }?.let { datePickerDialog.setSelectedDateTextColor(it) }
    date?.textStyle?.textColorId?.let { ThemeColorResolver.resolveColor(it, componentListener?.zPlatformThemeData) }?.let { datePickerDialog.setDateTextColor(it) }
    val currentDate = ViewStyles.findConditionalItemStyle(item, componentListener, "ZPlatformCurrentDate")
    currentDate?.bgColorId?.let { ThemeColorResolver.resolveColor(it, componentListener?.zPlatformThemeData) }?.let { datePickerDialog.setCurrentDateBackgroundColor(it) }
    currentDate?.textStyle?.textColorId?.let { ThemeColorResolver.resolveColor(it, componentListener?.zPlatformThemeData) }?.let { datePickerDialog.setCurrentDateTextColor(it) }
    val yearPicker = ViewStyles.findConditionalItemStyle(item, componentListener, "ZPlatformYearPicker")
    yearPicker?.bgColorId?.let { ThemeColorResolver.resolveColor(it, componentListener?.zPlatformThemeData) }?.let { datePickerDialog.setYearSeparatorColor(it) }
    yearPicker?.tintColorId?.let { ThemeColorResolver.resolveColor(it, componentListener?.zPlatformThemeData) }?.let { datePickerDialog.setYearSelectedTextColor(it) }
    yearPicker?.textStyle?.textColorId?.let { ThemeColorResolver.resolveColor(it, componentListener?.zPlatformThemeData) }?.let { datePickerDialog.setYearTextColor(it) }

    // The dialog is shown only after all colours are set, so the first frame already carries the
    // theme.
    datePickerDialog.show()
}

internal fun toInputType(inputType: ZPInputType): Int {
    return when (inputType) {
        // Currency, phone and percent all open the phone keypad.
        ZPInputType.currency, ZPInputType.phone, ZPInputType.percent -> InputType.TYPE_CLASS_PHONE

        ZPInputType.number -> InputType.TYPE_CLASS_NUMBER

        ZPInputType.decimal -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

        ZPInputType.web -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI

        ZPInputType.email -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

        else -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
    }
}

// Callers reach the binders above through this object, with the view first.
internal object InputViewBinder {
    /**
     * isSingleLine is true only for items of type textField; every other item type is bound as
     * multi-line.
     */
    fun bindEditText(editText: EditText, data: ZPlatformViewData?, item: ZPItem, componentListener: ZPlatformComponentListener?,
        useNotifyValue: Boolean = false, isUpdate: Boolean = true) =
        editText.bindEditText(data, item, componentListener, item.itemType == ZPlatformUIProto.ZPItemType.textField)
    fun bindDateInput(view: TextView, item: ZPItem, recordId: String?, key: String, componentListener: ZPlatformComponentListener?,
        data: ZPlatformViewData?) = view.bindDateInput(item, recordId ?: "", key, componentListener, data)
}
