package com.daldevio.android.pushnotifications

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.braze.push.NotificationTrampolineActivity
import com.daldevio.android.StartRunner
import com.daldevio.android.core.MainActivity
import com.daldevio.android.main.bottombar.BottomNavItem
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import standin.idle
import standin.launchSignedInMain
import standin.mainFragment

/**
 * A Braze push with a deep link (https://<host>/settings), tapped, opens the app on the Settings tab: Braze, configured by
 * the app to handle push deep links itself, starts the link, which MainActivity takes as its pending action.
 */
@RunWith(StartRunner::class)
class PushDeepLinkJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun tappedPushWithASettingsLinkOpensTheSettingsTab() {
        launchSignedInMain("pushlink")
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(
            RemoteMessage.Builder("sender@fcm.googleapis.com").addData("_ab", "true").addData("t", "Your settings")
                .addData("a", "Turn on notifications").addData("uri", "https://mobile.app.example/settings").build())
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        var end = System.currentTimeMillis() + 10_000
        while (notifications.allNotifications.isEmpty() && System.currentTimeMillis() < end) { Thread.sleep(50); ShadowLooper.idleMainLooper() }

        // The tap: the notification's intent opens Braze's trampoline, which hands the link on.
        notifications.allNotifications.single().contentIntent.send()
        Robolectric.buildActivity(NotificationTrampolineActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        var link: Intent? = null
        end = System.currentTimeMillis() + 10_000
        while (link == null && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
            link = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }
        }
        // Braze starts it over the app's launcher in a cleared task: a new MainActivity (the link's target) takes it.
        val opened = Robolectric.buildActivity(MainActivity::class.java, checkNotNull(link) { "the tapped push started no link" }).setup().get()
        opened.idle()

        assertEquals(BottomNavItem.Settings, opened.mainFragment()!!.provideViewModel().selectedTab.value)
    }
}
