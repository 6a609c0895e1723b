// Stand-in for Acoustic mobile push (MceSdk): no push registration and nothing stored.
package co.acoustic.mobile.push.sdk.api

import android.content.Context

object MceSdk {
    class NotificationsPreference internal constructor() {
        fun setNotificationChannelId(context: Context, channelId: String?) {}
    }

    class NotificationsClient internal constructor() {
        val notificationsPreference = NotificationsPreference()
    }

    private val notificationsClient = NotificationsClient()

    @JvmStatic
    fun getNotificationsClient(): NotificationsClient = notificationsClient
}
