/*
 * Builds an invite link carrying the current user's id, shortens it asynchronously through
 * Firebase Dynamic Links and opens a share chooser with a message containing it. showShareDialog
 * starts the chain: stage1LinkGeneration builds and shortens the link, and only a successful
 * shortening saves the link and hands it to stage2TextGeneration, which fills the message and
 * shows the chooser. On the receiving side, onLinkReceived reads the inviter id from an incoming
 * link, stores it in the shared game info and reports an install event.
 */
package com.quanevo.dominiclub

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import org.json.JSONObject
import kotlin.jvm.JvmStatic

class DynamicLinkHelper {
    companion object staticFields {
        private const val STORED_INVITE_LINK_KEY = "STORED_INVITE_LINK_KEY"

        fun getGPLinkByPkg(id : String, shortLink : Boolean) : String {
            // A true flag gives the store app's market scheme and false gives the web store page,
            // each ending with the package id.
            return (if(shortLink) "market://details?id=" else "https://play.google.com/store/apps/details?id=") + id
        }
        fun stage1LinkGeneration(activity: Activity) {
            val packageNameToUse = activity.packageName
            var gpLink = getGPLinkByPkg(packageNameToUse, false)
            // The inviter id travels as a query parameter on the store link, which onLinkReceived
            // later reads back.
            gpLink += "&invitedBy=" + UserInfoHelper.getCrtUserId()

            val dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(Uri.parse(gpLink))
                    .setDomainUriPrefix(activity.getString(R.string.dynamic_links_url_prefix))
                    .setAndroidParameters(
                            DynamicLink.AndroidParameters.Builder(packageNameToUse)
                                    .setFallbackUrl(Uri.parse(getGPLinkByPkg(packageNameToUse, false)))
                                    .build())
                    .setGoogleAnalyticsParameters(DynamicLink.GoogleAnalyticsParameters.Builder()
                            .setSource(Helper.m_gameInfo.m_gameId)
                            .setCampaign("invite_friend")
                            .setMedium(packageNameToUse)
                            .build())
                    .buildDynamicLink()

            // Shortening is asynchronous, so nothing is shared until the completion listener runs;
            // a failed shortening shows no dialog.
            FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLongLink(dynamicLink.uri)
                    .buildShortDynamicLink()
                    .addOnCompleteListener {
                        // A failed task has no result; failures are ignored
                        if (!it.isSuccessful)
                            return@addOnCompleteListener
                        val shortLink = it.result.shortLink.toString()
                        // The short link is saved under STORED_INVITE_LINK_KEY before the share
                        // text is built.
                        Helper.saveString(activity, STORED_INVITE_LINK_KEY, shortLink)
                        stage2TextGeneration(activity, shortLink)
                    }
                    .addOnFailureListener {}
        }

        fun stage2TextGeneration(activity : Activity, shortDynamicLink : String) {
            // The message resource must contain the placeholder token, which is replaced by the
            // short link.
            val text = activity.getString(R.string.token_invite_friend_msg).replace("%game_dynamic_link%", shortDynamicLink)
            showShareDialogInternal(activity, text)
        }

        private fun showShareDialogInternal(activity: Activity, textToShare : String) {
            // The chooser reports the app the user picks by sending this broadcast to
            // ApplicationSelectorReceiver; FLAG_MUTABLE lets the system add the chosen component
            // to the intent.
            val pendingIntent = PendingIntent.getBroadcast(activity, 0, Intent(activity, ApplicationSelectorReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
            val sendIntent = Intent(Intent.ACTION_SEND)
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare)
            activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.token_invite_friend), pendingIntent.intentSender))
        }

        @JvmStatic
        fun onLinkReceived(activity: Activity, deeplink : String) {
            // The link is decoded once before parsing, so an encoded query such as
            // "invitedBy%3D42" still yields the parameter.
            val uri = Uri.parse(Uri.decode(deeplink))
            for (key in uri.queryParameterNames) {
                if (key == "invitedBy") {
                    val invitedBy = uri.getQueryParameter(key)
                    if (invitedBy != null) {
                        // The inviter id is stored even when empty, but only a non-empty id
                        // triggers the analytics event, e.g. "invitedBy=42" reports unique id
                        // "42".
                        Helper.m_gameInfo.m_invitedBy = invitedBy
                        if (invitedBy.isNotEmpty()) {
                            InviteEvent.sendAnalyticsEngine(
                                ServerHelper.Events.UNIQUE_ID_INSTALL_FRIENDLINK.fieldName,
                                ServerHelper.Events.INSTALL_FRIENDLINK.fieldName,
                                JSONObject(
                                    mapOf(
                                        ServerHelper.EventParam.UNUQIE_ID.fieldName to invitedBy
                                    )
                                ).toString()
                            )
                        }
                    }
                    // Only the first invitedBy parameter is handled.
                    break
                }
            }
        }

        @JvmStatic
        fun showShareDialog(activity: Activity) {
            stage1LinkGeneration(activity)
        }
    }
}
