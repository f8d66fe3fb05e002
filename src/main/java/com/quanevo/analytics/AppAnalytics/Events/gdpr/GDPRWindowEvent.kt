/*
 * Sends a named GDPR-window analytics event through SessionEvent at most once per install. The
 * sent state is remembered as a boolean flag in the private GdprEvents shared preferences, keyed
 * by the event name. The companion constants are event names that callers can pass as nameEvent.
 */
package com.quanevo.analytics.AppAnalytics.Events.gdpr

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.quanevo.analytics.AppAnalytics.SessionEvent

class GDPRWindowEvent(
        nameEvent: String,
        gameActivity: Activity?) : SessionEvent(gameActivity, nameEvent) {
    companion object {
        private const val TAG = "GDPRWindow"
        private const val m_srPrefName = "GdprEvents"
        const val window_GDPR_EU = "window_GDPR_EU"
        const val window_GDPR_not_showing = "window_GDPR_not_showing"
        const val window_GDPR_error = "window_GDPR_error"
        const val agreed_GDPR = "agreed_GDPR"
        const val agreed_GDPR_EU = "agreed_GDPR_EU"
    }

    // Sends the event only once; the sent state is stored in shared preferences
    fun sendEvent(gameActivity: Activity?) {
        val myPreferences: SharedPreferences? =
                gameActivity?.getSharedPreferences(m_srPrefName, Context.MODE_PRIVATE)
        val isSend: Boolean? =
                myPreferences?.getBoolean(m_srEventName, false)
        // A null activity leaves isSend null, so nothing is sent or stored; the flag is written
        // only after super.sendEvent() returns.
        if (isSend == false) {
            super.sendEvent()
            Log.d(TAG, "Sending event OK")
            myPreferences?.edit()?.putBoolean(m_srEventName, true)?.apply()
            Log.d(TAG, "Save sending status event")
        }
    }
}
