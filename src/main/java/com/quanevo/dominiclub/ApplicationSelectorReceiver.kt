package com.quanevo.dominiclub

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import org.json.JSONObject

/** Hears which app the user chose in the invite share dialog and reports the invite. */
class ApplicationSelectorReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        InviteEvent.logToFirebase(context, ServerHelper.Events.INVITE_FRIENDS.fieldName, JSONObject(mapOf(
            ServerHelper.EventParam.USER_ID.fieldName to UserInfoHelper.getCrtUserId()
        )).toString())
    }
}
