/*
 * Signs a user up, claims a diffuser, then hands a RemoteMessage directly to a Robolectric-built
 * MyFirebaseMessagingService. It reads back what Robolectric's NotificationManager shadow
 * recorded. The test expects the "t" data value to end up as the notification's title. Posting may
 * complete after onMessageReceived returns, so the test polls before asserting.
 */
package com.daldevio.android.pushnotifications

import android.app.NotificationManager
import android.content.Context
import com.daldevio.android.StartRunner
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
import standin.signUpAndClaimOfficeDiffuser

/** A marketing push (Braze) reaching the app's messaging service while signed in is shown as a notification. */
@RunWith(StartRunner::class)
class PushMessageJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun brazePushIsShownToASignedInUser() {
        signUpAndClaimOfficeDiffuser("push")
        // create() runs the service's onCreate, so the service is set up before onMessageReceived
        // is called on it directly, without Firebase delivering anything.
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com")
            .addData("_ab", "true").addData("t", "New scents").addData("a", "Autumn collection is here").build())

        val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val end = System.currentTimeMillis() + 10_000
        // The wait ends quietly at the first notification or after 10 s. If none (or more than
        // one) was posted, single() below fails.
        while (notifications.allNotifications.isEmpty() && System.currentTimeMillis() < end) { Thread.sleep(50); ShadowLooper.idleMainLooper() }
        // Prints every notification's extras to the test output, which shows what was posted when
        // the title assertion fails.
        println("PushMessageJobTest: ${notifications.allNotifications.map { it.extras }}")
        // "android.title" is the platform's Notification.EXTRA_TITLE key.
        assertEquals("New scents", notifications.allNotifications.single().extras.getCharSequence("android.title").toString())
    }
}
