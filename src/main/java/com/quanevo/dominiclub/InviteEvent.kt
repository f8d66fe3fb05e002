package com.quanevo.dominiclub

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

import org.json.JSONObject

/**
 * Analytics events of the club's invite and registration flow, logged to Firebase Analytics with
 * the fields of the JSON params as event parameters.
 */
object InviteEvent {
    private const val SENT_EVENTS_PREFS = "DClubSentEvents"

    @JvmStatic
    fun sendAnalytics(activity: Activity, eventName: String, jsonParams: String) {
        send(activity, eventName, jsonParams)
    }

    /**
     * For calls that come without an activity (a link handed on by the engine): logged through the
     * club Firebase app's context, once per install under uniqueEventName.
     */
    @JvmStatic
    fun sendAnalyticsEngine(uniqueEventName: String, eventName: String, jsonParams: String) {
        val context = Helper.dominiClubFirebaseInstance.applicationContext
        val sentEvents = context.getSharedPreferences(SENT_EVENTS_PREFS, Context.MODE_PRIVATE)
        if (sentEvents.getBoolean(uniqueEventName, false)) {
            return
        }
        sentEvents.edit().putBoolean(uniqueEventName, true).apply()
        send(context, eventName, jsonParams)
    }

    internal fun send(context: Context, eventName: String, jsonParams: String) {
        val params = JSONObject(jsonParams)
        val bundle = Bundle()
        for (key in params.keys()) {
            bundle.putString(key, params.get(key).toString())
        }
        FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle)
    }
}
