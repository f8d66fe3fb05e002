/*
 * Holds shared keys for notification intent extras, channel ids and fixed notification ids. The
 * extra keys and CHANNEL_ID have the same values as NotificationPublisher's own constants.
 */
package com.quanevo.bfg.placeholder.notifications

class Constants {
    companion object {
        const val NOTIFICATION_TITLE_TAG: String = "NOTIFICATION_TITLE"
        const val NOTIFICATION_TEXT_TAG: String = "NOTIFICATION_TEXT"
        const val NOTIFICATION_ID_TAG: String = "NOTIFICATION_ID"
        const val CHANNEL_ID: String = "main_channel"
        const val DOWNLOAD_CHANNEL_ID: String = "download_channel"
        const val DOWNLOAD_NOTIFICATION_ID: Int = 1
        const val REMOTE_NOTIFICATION_ID: Int = 0
    }

}
