package com.quanevo.dominiclub

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.quanevo.analytics.AppAnalytics.SessionEvent

import org.json.JSONObject

/**
 * Analytics event of the club's invite and registration flow, the fields of the JSON params as its
 * parameters. With an activity it goes through the app's analytics (every backend); without one it
 * is logged straight to Firebase Analytics.
 */
class InviteEvent(activity: Activity, eventName: String, jsonParams: String) : SessionEvent(activity, eventName) {
    init {
        val params = JSONObject(jsonParams)
        for (key in params.keys()) {
            addParam(key, params.get(key).toString())
        }
    }

    companion object {
        private const val SENT_EVENTS_PREFS = "DClubSentEvents"

        @JvmStatic
        fun sendAnalytics(activity: Activity, eventName: String, jsonParams: String) {
            InviteEvent(activity, eventName, jsonParams).sendEvent()
        }

        /**
         * For an event handed on without an activity (a link from the engine): logged through the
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
            logToFirebase(context, eventName, jsonParams)
        }

        internal fun logToFirebase(context: Context, eventName: String, jsonParams: String) {
            val params = JSONObject(jsonParams)
            val bundle = Bundle()
            for (key in params.keys()) {
                bundle.putString(key, params.get(key).toString())
            }
            FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle)
        }
    }
}
