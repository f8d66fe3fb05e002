/*
 * Opens attachment files in a preview screen or an outside app, formats durations and sets up an
 * action bar. Both openDetailView overloads choose by substring of a type string: video or audio
 * opens the detailed preview, image opens the image preview, and anything else goes to
 * ZDFileChooserUtil.openIntentChooser with errors swallowed. Preview launches go through the
 * logging startActivity wrapper and pass the file path and name as extras.
 */
package com.zoho.desk.conversation.util

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.ActionBar
import com.safedk.android.utils.Logger
import com.zoho.desk.conversation.pojo.ZDAttachment
import com.zoho.desk.filechooser.ZDFileChooserDetailedPreviewActivity
import com.zoho.desk.filechooser.ZDFileChooserImagePreviewActivity
import com.zoho.desk.filechooser.ZDFileChooserUtil
import java.io.File
import java.util.concurrent.TimeUnit

object ZDUtil {
    var attachmentsFolder: String = "ZDAttachments"

    // Logs the call and starts the activity; a null intent is ignored.
    @JvmStatic
    fun safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context: Context, intent: Intent?) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
        if (intent == null) {
            return
        }
        context.startActivity(intent)
    }

    fun openDetailView(context: Context, file: File, attachment: ZDAttachment) {
        // This is the default target, and only an image type replaces it. Video and audio are
        // checked first, so a type naming both keeps the detailed preview.
        var activ: Class<*> = ZDFileChooserDetailedPreviewActivity::class.java
        val type: String? = attachment.getType()
        // A null type opens nothing at all.
        if (null != type) {
            if (type.contains("video") || type.contains("audio")) {
                activ = ZDFileChooserDetailedPreviewActivity::class.java
            } else if (type.contains("image")) {
                activ = ZDFileChooserImagePreviewActivity::class.java
            }
            if (type.contains("video") || type.contains("image") || type.contains("audio")) {
                val intent = Intent(context, activ)
                intent.putExtra("path", file.absolutePath)
                intent.putExtra("fileName", file.name)
                safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context,intent)
            } else {
                // Any exception from the chooser is dropped, so the user gets no feedback.
                try {
                    ZDFileChooserUtil.openIntentChooser(context, file)
                } catch (ignored: java.lang.Exception) {
                }
            }
        }
    }

    /**
     * Makes the same choice as above but from an explicit type string, which cannot be null, so it
     * always either launches a preview or tries the chooser.
     */
    fun openDetailView(context: Context, file: File, acceptedType: String) {
        var activ: Class<*> = ZDFileChooserDetailedPreviewActivity::class.java
        if (acceptedType.contains("video") || acceptedType.contains("audio")) {
            activ = ZDFileChooserDetailedPreviewActivity::class.java
        } else if (acceptedType.contains("image")) {
            activ = ZDFileChooserImagePreviewActivity::class.java
        }
        if (acceptedType.contains("video") || acceptedType.contains("image") || acceptedType.contains("audio")) {
            val intent = Intent(context, activ)
            intent.putExtra("path", file.absolutePath)
            intent.putExtra("fileName", file.name)
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context,intent)
        } else {
            try {
                ZDFileChooserUtil.openIntentChooser(context, file)
            } catch (ignored: Exception) {
            }
        }
    }


    /**
     * Gives mm:ss under one hour and hh:mm:ss otherwise, subtracting the whole larger units. For
     * example, 65,000 ms gives 01:05, and 3,725,000 ms gives 1 h, 62-60=2 min and 3725-3720=5 s,
     * so 01:02:05.
     */
    fun getDuration(timeInMillis: Long): String {
        return if (TimeUnit.MILLISECONDS.toHours(timeInMillis) == 0L) {
            String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(timeInMillis) - TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(timeInMillis)
                ),
                TimeUnit.MILLISECONDS.toSeconds(timeInMillis) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(timeInMillis)
                )
            )
        } else {
            String.format(
                "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(timeInMillis),
                TimeUnit.MILLISECONDS.toMinutes(timeInMillis) - TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(timeInMillis)
                ),
                TimeUnit.MILLISECONDS.toSeconds(timeInMillis) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(timeInMillis)
                )
            )
        }
    }

    /**
     * Does nothing when actionbar is null; otherwise it shows the up button with the given icon
     * and sets the title.
     */
    fun setActionBarIcon(iconRes: Int, actionbar: ActionBar?, title: String?) {
        actionbar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(iconRes)
            it.title = title
        }

    }
}
