// Stand-in for the help-desk SDK's date picker dialog (datetimepicker.date), written from its callers (this package, the chat's date holder, the platform's input binder).
package com.zoho.desk.ui.datetimepicker.date

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.ui.datetimepicker.DateTimePickerUtils
import com.zoho.desk.ui.datetimepicker.DateTimePickerUtils.numberToPx
import com.zoho.desk.ui.datetimepicker.date.data.YearMonth
import java.util.Calendar
import java.util.Locale

/**
 * Date picker: a header with the year and the chosen date, a month-paged calendar (or a year list)
 * and Cancel / OK. OK gives the chosen date to the listener (month zero-based, as in Calendar).
 */
class ZDDatePickerDialog(
    context: Context,
    private val listener: DatePickerListener?,
    year: Int,
    month: Int,
    dayOfMonth: Int
) : Dialog(context) {

    fun interface DatePickerListener {
        fun onDateSet(view: ZDDatePickerDialog, year: Int, month: Int, dayOfMonth: Int)
    }

    var selectedDate: Calendar = Calendar.getInstance().apply { clear(); set(year, month, dayOfMonth) }
    var currentSelectedDay: CalendarDay? = null
    internal lateinit var calendarView: CalendarView
    internal var locale: Locale = context.resources.configuration.locales[0]
    val orientation: Int get() = context.resources.configuration.orientation

    internal var accentColor = Color.rgb(0, 122, 255)
    private var headerBackgroundColor: Int? = null
    private var headerSelectedTextColor = Color.WHITE
    private var headerUnselectedTextColor = Color.argb(179, 255, 255, 255)
    private var monthHeaderColor: Int? = null
    private var calendarIconBackgroundColor: Int? = null
    private var calendarIconTintColor: Int? = null
    private var backgroundColor: Int? = null
    private var weekDaysColor: Int? = null
    private var buttonColor: Int? = null
    internal var selectedDateBackgroundColor: Int? = null
    internal var selectedDateTextColor = Color.WHITE
    internal var dateTextColor = if (DarkModeCheck(this)()) Color.WHITE else Color.BLACK
    internal var currentDateBackgroundColor: Int? = null
    internal var currentDateTextColor: Int? = null
    private var yearSeparatorColor: Int? = null
    private var yearSelectedTextColor: Int? = null
    private var yearTextColor: Int? = null

    private lateinit var yearText: TextView
    private lateinit var dateText: TextView
    private lateinit var yearList: RecyclerView
    private lateinit var calendarBody: LinearLayout

    fun setLocale(locale: Locale) { this.locale = locale }
    fun setAccentColor(color: Int) { accentColor = color }
    fun setHeaderBackgroundColor(color: Int) { headerBackgroundColor = color }
    fun setHeaderSelectedTextColor(color: Int) { headerSelectedTextColor = color }
    fun setHeaderUnselectedTextColor(color: Int) { headerUnselectedTextColor = color }
    fun setMonthHeaderColor(color: Int) { monthHeaderColor = color }
    fun setCalendarIconBackgroundColor(color: Int) { calendarIconBackgroundColor = color }
    fun setCalendarIconTintColor(color: Int) { calendarIconTintColor = color }
    fun setBackgroundColor(color: Int) { backgroundColor = color }
    fun setWeekDaysColor(color: Int) { weekDaysColor = color }
    fun setButtonColor(color: Int) { buttonColor = color }
    fun setSelectedDateBackgroundColor(color: Int) { selectedDateBackgroundColor = color }
    fun setSelectedDateTextColor(color: Int) { selectedDateTextColor = color }
    fun setDateTextColor(color: Int) { dateTextColor = color }
    fun setCurrentDateBackgroundColor(color: Int) { currentDateBackgroundColor = color }
    fun setCurrentDateTextColor(color: Int) { currentDateTextColor = color }
    fun setYearSeparatorColor(color: Int) { yearSeparatorColor = color }
    fun setYearSelectedTextColor(color: Int) { yearSelectedTextColor = color }
    fun setYearTextColor(color: Int) { yearTextColor = color }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dp = { value: Int -> numberToPx(value, context).toInt() }
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(backgroundColor ?: if (DarkModeCheck(this@ZDDatePickerDialog)()) Color.rgb(48, 48, 48) else Color.WHITE)
        }
        val header = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(16), dp(16), dp(16), dp(16))
            setBackgroundColor(headerBackgroundColor ?: accentColor)
        }
        yearText = TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f); setOnClickListener { showYears(true) } }
        dateText = TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f); setOnClickListener { showYears(false) } }
        header.addView(yearText)
        header.addView(dateText)
        root.addView(header)

        val cell = if (orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) 30 else 48
        calendarBody = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val weekDays = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        DateTimePickerUtils.getWeekDays(locale).forEach { weekDay ->
            weekDays.addView(TextView(context).apply {
                text = String.format(locale, "%ta", weekDay.toCalendar(locale)).take(2)
                gravity = Gravity.CENTER
                setTextColor(weekDaysColor ?: dateTextColor)
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            })
        }
        calendarView = CalendarView(context, this)
        calendarBody.addView(weekDays)
        calendarBody.addView(calendarView, LinearLayout.LayoutParams(dp(cell * 7), ViewGroup.LayoutParams.WRAP_CONTENT))
        yearList = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = YearPickerAdapter(FIRST_YEAR, LAST_YEAR, selectedDate.get(Calendar.YEAR)).apply {
                selectedTextColor = yearSelectedTextColor ?: accentColor
                yearTextColor = this@ZDDatePickerDialog.yearTextColor ?: dateTextColor
                setOnYearSelectedListener(object : YearPickerAdapter.OnYearSelectedListener {
                    override fun onYearSelected(position: Int, year: Int) {
                        val month = selectedDate.get(Calendar.MONTH)
                        val day = minOf(selectedDate.get(Calendar.DAY_OF_MONTH), YearMonth(year, month).daysInMonth)
                        selectedDate = Calendar.getInstance().apply { clear(); set(year, month, day) }
                        setValues(CalendarDay(selectedDate, DayOwner.THIS_MONTH))
                        calendarView.adapter?.notifyDataSetChanged()
                        showYears(false)
                    }
                })
            }
            yearSeparatorColor?.let { color ->
                addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply { setDrawable(ColorDrawable(color)) })
            }
            visibility = View.GONE
        }
        val body = FrameLayout(context)
        body.addView(calendarBody)
        body.addView(yearList, FrameLayout.LayoutParams(dp(cell * 7), dp(cell * 7)))
        root.addView(body)

        val buttons = LinearLayout(context).apply { gravity = Gravity.END }
        buttons.addView(dialogButton(context, context.getString(android.R.string.cancel), buttonColor ?: accentColor) { cancel() })
        buttons.addView(dialogButton(context, context.getString(android.R.string.ok), buttonColor ?: accentColor) {
            listener?.onDateSet(this, selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH))
            dismiss()
        })
        root.addView(buttons)
        DateTimePickerUtils.applyLocaleDirectionToViews(locale, root)
        setContentView(root)
        setValues(CalendarDay(selectedDate, DayOwner.THIS_MONTH))
        showYears(false)
    }

    private fun showYears(show: Boolean) {
        yearList.visibility = if (show) View.VISIBLE else View.GONE
        calendarBody.visibility = if (show) View.GONE else View.VISIBLE
        yearText.setTextColor(if (show) headerSelectedTextColor else headerUnselectedTextColor)
        dateText.setTextColor(if (show) headerUnselectedTextColor else headerSelectedTextColor)
        if (show) (yearList.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(selectedDate.get(Calendar.YEAR) - FIRST_YEAR, 0)
        else (calendarView.layoutManager as CalendarLayoutManager).scrollToMonth(YearMonth(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH)))
    }

    /** Shows the day in the header. */
    fun setValues(day: CalendarDay) {
        yearText.text = String.format(locale, "%tY", day.date)
        dateText.text = String.format(locale, "%ta, %tb %te", day.date, day.date, day.date)
    }

    /** A month page's header: the month name with buttons to the previous and next month. */
    fun getMonthHeaderView(): LinearLayout {
        val padding = numberToPx(8, context).toInt()
        val header = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL; setPadding(padding, padding, padding, padding) }
        header.addView(TextView(context).apply {
            setTextColor(monthHeaderColor ?: dateTextColor)
            setTypeface(typeface, android.graphics.Typeface.BOLD)
        }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        listOf("\u2039" to -1, "\u203A" to 1).forEach { (arrow, step) ->
            header.addView(TextView(context).apply {
                text = arrow
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                setTextColor(calendarIconTintColor ?: dateTextColor)
                background = calendarIconBackgroundColor?.let { color -> DateTimePickerUtils.createCircleDrawable().apply { setColor(color) } }
                setOnClickListener {
                    val shown = (calendarView.layoutManager as CalendarLayoutManager).findFirstVisibleItemPosition()
                    val target = shown + step
                    (calendarView.layoutManager as CalendarLayoutManager).smoothScrollToMonth(YearMonth(FIRST_YEAR + target / 12, target % 12))
                }
            }, LinearLayout.LayoutParams(numberToPx(36, context).toInt(), numberToPx(36, context).toInt()))
        }
        return header
    }

    companion object {
        const val FIRST_YEAR = 1900
        const val LAST_YEAR = 2100
    }
}

/** A flat text button of the pickers' button row. */
internal fun dialogButton(context: Context, label: String, color: Int, onClick: () -> Unit) = TextView(context).apply {
    text = label
    val padding = numberToPx(16, context).toInt()
    setPadding(padding, padding, padding, padding)
    setTextColor(color)
    DateTimePickerUtils.applyRippleBackground(this)
    setOnClickListener { onClick() }
}
