// Stand-in for the help-desk SDK's ticket rule evaluator (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.asap_tickets.utils

import android.content.Context
import android.text.format.DateFormat
import android.util.Patterns
import com.zoho.desk.asap.api.response.LayoutRule
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** Evaluates the conditions of layout and validation rules against the form's values, and converts the form's date forms. */
class LayoutRuleEvaluator(private val context: Context) {

    /** One list per field condition of every rule, in order: 1 where a numbered condition holds, else 0. */
    fun getConditionResults(rules: List<LayoutRule>, propertyMap: Map<String, FilterOption>): ArrayList<ArrayList<Int>> {
        val results = ArrayList<ArrayList<Int>>()
        rules.forEach { rule ->
            rule.fieldConditions?.forEach { fieldCondition ->
                val list = ArrayList<Int>()
                fieldCondition.conditions?.forEach { list.add(evaluateCondition(it.value, it.fieldName, it.condition, propertyMap)) }
                results.add(list)
            }
        }
        return results
    }

    /** 1 when the field's current value meets the condition against the given values, else 0. */
    fun evaluateCondition(values: List<String>?, fieldName: String?, condition: String?, propertyMap: Map<String, FilterOption>): Int {
        val current = propertyMap[fieldName]?.value?.takeUnless { it == "-None-" }?.trim() ?: ""
        val given = values ?: emptyList()
        val met = when (condition?.lowercase(Locale.ENGLISH)) {
            "is", "equals", "is equal to" -> given.any { it.equals(current, true) }
            "isn't", "is not", "not equals", "is not equal to" -> given.none { it.equals(current, true) }
            "contains" -> given.any { current.contains(it, true) }
            "doesn't contain", "does not contain", "not contains" -> given.none { current.contains(it, true) }
            "starts with" -> given.any { current.startsWith(it, true) }
            "ends with" -> given.any { current.endsWith(it, true) }
            "is empty" -> current.isEmpty()
            "is not empty" -> current.isNotEmpty()
            else -> false
        }
        return if (met) 1 else 0
    }

    fun isEmail(value: String?): Boolean = value != null && Patterns.EMAIL_ADDRESS.matcher(value).matches()

    /** A server date (yyyy-MM-dd) in the form's dd-MM-yyyy. */
    fun getDateValue(date: String): String = convert(date, "yyyy-MM-dd", false, "dd-MM-yyyy", false)

    /** A server time (ISO, UTC) in the form's local dd-MM-yyyy time. */
    fun getDateTimeValue(dateTime: String): String = convert(dateTime, ISO, true, displayDateTime(), false)

    /** A date typed or picked in the form, normalised to dd-MM-yyyy (kept as typed when unreadable). */
    fun validateDate(date: String): String = convert(date, "dd-MM-yyyy", false, "dd-MM-yyyy", false)

    /** A time in the form's local dd-MM-yyyy form as the server's ISO UTC time (kept as typed when unreadable). */
    fun validateDateTime(dateTime: String): String = convert(dateTime, displayDateTime(), false, ISO, true)

    private fun displayDateTime() = if (DateFormat.is24HourFormat(context)) "dd-MM-yyyy HH:mm" else "dd-MM-yyyy hh:mm a"

    private fun convert(text: String, from: String, fromUtc: Boolean, to: String, toUtc: Boolean): String {
        val parser = SimpleDateFormat(from, Locale.ENGLISH).apply { isLenient = false; if (fromUtc) timeZone = TimeZone.getTimeZone("UTC") }
        val formatter = SimpleDateFormat(to, Locale.ENGLISH).apply { if (toUtc) timeZone = TimeZone.getTimeZone("UTC") }
        return try {
            formatter.format(parser.parse(text)!!)
        } catch (e: ParseException) {
            text
        }
    }

    private companion object {
        const val ISO = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    }
}
