// Stand-in for the help-desk SDK's time picker dialog (datetimepicker.time), written from its callers (CircleView, the chat's date util, the platform's input binder).
package com.zoho.desk.ui.datetimepicker.time

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.zoho.desk.ui.datetimepicker.DateTimePickerUtils
import com.zoho.desk.ui.datetimepicker.DateTimePickerUtils.numberToPx
import com.zoho.desk.ui.datetimepicker.date.dialogButton
import java.util.Locale
import kotlin.math.cos
import kotlin.math.sin

/**
 * Time picker: a header with hour, minute (and AM/PM), a clock face of hours or minutes drawn over
 * a CircleView, and Cancel / OK. OK gives the hour of day (0-23) and minute to the listener.
 */
class TimePickerDialog(
    context: Context,
    private val listener: OnTimeSetListener?,
    hourOfDay: Int,
    minute: Int,
    private val is24Hour: Boolean
) : Dialog(context), TimePickerController, OnValueSelectedListener {

    fun interface OnTimeSetListener {
        fun onTimeSet(view: TimePickerDialog, hourOfDay: Int, minute: Int)
    }

    private var time = TimePoint(hourOfDay, minute)
    private var locale: Locale = context.resources.configuration.locales[0]
    private var accentColor = Color.rgb(0, 122, 255)
    private var headerBackgroundColor: Int? = null
    private var headerSelectedTextColor = Color.WHITE
    private var headerUnSelectedTextColor = Color.argb(179, 255, 255, 255)
    private var backgroundColor: Int? = null
    private var circlePickerColor: Int? = null
    private var okColor: Int? = null
    private var cancelColor: Int? = null
    private var circleViewColor: Int? = null
    private var pickerSelectedTextColor = Color.WHITE
    private var pickerTextColor: Int? = null

    private var pickingHour = true
    private lateinit var hourText: TextView
    private lateinit var minuteText: TextView
    private lateinit var amPmText: TextView
    private lateinit var face: FrameLayout
    private lateinit var okButton: TextView

    fun setLocale(locale: Locale) { this.locale = locale }
    fun setAccentColor(color: Int) { accentColor = color }
    fun setHeaderBackgroundColor(color: Int) { headerBackgroundColor = color }
    fun setHeaderSelectedTextColor(color: Int) { headerSelectedTextColor = color }
    fun setHeaderUnSelectedTextColor(color: Int) { headerUnSelectedTextColor = color }
    fun setBackgroundColor(color: Int) { backgroundColor = color }
    fun setCirclePickerColor(color: Int) { circlePickerColor = color }
    fun setOkColor(color: Int) { okColor = color }
    fun setCancelColor(color: Int) { cancelColor = color }
    fun setCircleViewColor(color: Int) { circleViewColor = color }
    fun setPickerSelectedTextColor(color: Int) { pickerSelectedTextColor = color }
    fun setPickerTextColor(color: Int) { pickerTextColor = color }

    override fun getAccentColor() = accentColor
    override fun getPickerColor() = circlePickerColor ?: accentColor
    override fun is24HourMode() = is24Hour
    override fun isAmDisabled() = false
    override fun isPmDisabled() = false
    override fun isOutOfRange(timePoint: TimePoint, index: Int) = false
    override fun roundToNearest(timePoint: TimePoint, resolution: TimePoint.TimeUnit2) = timePoint

    private fun textColor() = pickerTextColor ?: if (ThemeUtils.isDarkTheme(context)) Color.WHITE else Color.BLACK

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dp = { value: Int -> numberToPx(value, context).toInt() }
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(backgroundColor ?: if (ThemeUtils.isDarkTheme(context)) Color.rgb(48, 48, 48) else Color.WHITE)
        }
        val header = LinearLayout(context).apply {
            gravity = Gravity.CENTER
            setPadding(dp(16), dp(16), dp(16), dp(16))
            setBackgroundColor(headerBackgroundColor ?: accentColor)
        }
        val headerText = { onClick: () -> Unit ->
            TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, 40f); setOnClickListener { onClick() } }
        }
        hourText = headerText { advancePicker(0) }
        minuteText = headerText { advancePicker(1) }
        amPmText = headerText {
            onValueSelected(TimePoint(time).apply { if (isAM()) setPM() else setAM() })
        }.apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f); visibility = if (is24Hour) View.GONE else View.VISIBLE }
        header.addView(hourText)
        header.addView(TextView(context).apply { text = ":"; setTextSize(TypedValue.COMPLEX_UNIT_SP, 40f); setTextColor(headerUnSelectedTextColor) })
        header.addView(minuteText)
        header.addView(amPmText)
        root.addView(header)

        face = FrameLayout(context)
        root.addView(face, LinearLayout.LayoutParams(dp(FACE_DP), dp(FACE_DP)).apply { gravity = Gravity.CENTER; setMargins(dp(16), dp(16), dp(16), dp(16)) })

        val buttons = LinearLayout(context).apply { gravity = Gravity.END }
        buttons.addView(dialogButton(context, context.getString(android.R.string.cancel), cancelColor ?: accentColor) { cancel() })
        okButton = dialogButton(context, context.getString(android.R.string.ok), okColor ?: accentColor) {
            listener?.onTimeSet(this, time.hour, time.minute)
            dismiss()
        }
        buttons.addView(okButton)
        root.addView(buttons)
        DateTimePickerUtils.applyLocaleDirectionToViews(locale, header)
        setContentView(root)
        drawFace()
    }

    /** Lays the hours (or the minutes, in steps of five) round the circle, the chosen one marked. */
    private fun drawFace() {
        val size = numberToPx(FACE_DP, context)
        val label = numberToPx(36, context).toInt()
        face.removeAllViews()
        face.addView(CircleView(context).apply {
            circleViewColor = this@TimePickerDialog.circleViewColor
            initialize(context, this@TimePickerDialog)
            invalidate()
        }, FrameLayout.LayoutParams(size.toInt(), size.toInt()))
        val values = if (!pickingHour) (0 until 60 step 5).toList() else if (is24Hour) (0 until 24).toList() else (0 until 12).toList()
        values.forEachIndexed { index, value ->
            val ring = if (is24Hour && pickingHour && value >= 12) 0.55f else 0.82f
            val angle = Math.toRadians((index % 12) * 30.0)
            val selected = if (pickingHour) (if (is24Hour) time.hour == value else time.hour % 12 == value) else time.minute == value
            face.addView(TextView(context).apply {
                text = String.format(locale, if (pickingHour) "%d" else "%02d", if (pickingHour && !is24Hour && value == 0) 12 else value)
                gravity = Gravity.CENTER
                setTextColor(if (selected) pickerSelectedTextColor else textColor())
                if (selected) background = DateTimePickerUtils.createCircleDrawable().apply { setColor(getPickerColor()) }
                translationX = size / 2 + (size / 2 * ring * sin(angle)).toFloat() - label / 2f
                translationY = size / 2 - (size / 2 * ring * cos(angle)).toFloat() - label / 2f
                setOnClickListener {
                    onValueSelected(TimePoint(time).apply {
                        if (!pickingHour) add(TimePoint.TimeUnit2.MINUTE, value - minute)
                        else add(TimePoint.TimeUnit2.HOUR, (if (is24Hour || isAM()) value else value + 12) - hour)
                    })
                    if (pickingHour) advancePicker(1)
                }
            }, FrameLayout.LayoutParams(label, label))
        }
        hourText.text = String.format(locale, "%02d", if (is24Hour) time.hour else (time.hour % 12).let { if (it == 0) 12 else it })
        minuteText.text = String.format(locale, "%02d", time.minute)
        amPmText.text = if (time.isAM()) "AM" else "PM"
        hourText.setTextColor(if (pickingHour) headerSelectedTextColor else headerUnSelectedTextColor)
        minuteText.setTextColor(if (pickingHour) headerUnSelectedTextColor else headerSelectedTextColor)
        amPmText.setTextColor(headerSelectedTextColor)
    }

    override fun onValueSelected(newTime: TimePoint) {
        time = newTime
        drawFace()
    }

    override fun enablePicker() {
        okButton.isEnabled = true
    }

    /** 0 shows the hours, 1 the minutes. */
    override fun advancePicker(index: Int) {
        pickingHour = index == 0
        drawFace()
    }

    companion object {
        private const val FACE_DP = 240
    }
}
