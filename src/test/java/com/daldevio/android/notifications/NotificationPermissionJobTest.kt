package com.daldevio.android.notifications

import android.Manifest
import android.content.pm.PackageManager
import com.daldevio.android.StartRunner
import com.daldevio.base.utility.Preferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.mp.KoinPlatform
import org.robolectric.Shadows.shadowOf
import standin.click
import standin.idle
import standin.launchSignedInMain
import standin.texts
import standin.waitFor
import unnamed.R

/**
 * Signed in with a home diffuser, the main screen asks for the notification permission (Android 13+): its rationale's OK
 * asks Android, and the prompt is marked as asked so it comes back only a day later.
 */
@RunWith(StartRunner::class)
class NotificationPermissionJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun theMainScreenAsksForNotificationsOnceADay() {
        val (main, _) = launchSignedInMain("notify")
        val title = main.getString(R.string.permission_notification_title)
        main.waitFor(title)

        main.click(main.getString(R.string.global_ok))
        val request = shadowOf(main).lastRequestedPermission!!
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        assertTrue(KoinPlatform.getKoin().get<Preferences>().notificationPermissionTime > 0)

        shadowOf(main).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        main.idle()
        assertFalse(main.texts().toString(), title in main.texts())
    }
}
