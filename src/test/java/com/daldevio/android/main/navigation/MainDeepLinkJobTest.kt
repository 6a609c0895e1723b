/*
 * Exercises the two steps of deep link parsing without any activity. MainDLAction.fromDeepLink
 * maps a Uri to a tab action and keeps the whole Uri as payload when the path goes past the tab.
 * DiffuserListDLAction.fromDeepLink then parses that payload for the diffusers tab.
 */
package com.daldevio.android.main.navigation

import android.app.Application
import android.net.Uri
import com.daldevio.base.entities.DiffuserBayType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.DiffuserListDLAction

/** A deep link picks the main screen's tab; the diffusers tab then reads its own action from the same link. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MainDeepLinkJobTest {

    @Test
    fun diffusersLinkOpensTheDiffusersTabWithItsTimerAction() {
        val uri = Uri.parse("https://app.example/diffusers/timer?diffuser=kitchen&minutes=15&bay=2&inAppNavigation=true")

        val action = MainDLAction.fromDeepLink(uri) as MainDLAction.OpenDiffusers
        // The payload is the very Uri that was parsed, so the diffusers tab receives the query
        // intact.
        assertEquals(uri, action.payload)
        assertTrue(action.inAppNavigation)

        // For example, diffuser=kitchen, minutes=15 and bay=2 come back as diffuserKey "kitchen",
        // durationMinutes 15L and SECOND_BAY.
        val timer = DiffuserListDLAction.fromDeepLink(action.payload!!) as DiffuserListDLAction.StartTimer
        assertEquals("kitchen", timer.diffuserKey)
        assertEquals(15L, timer.durationMinutes)
        assertEquals(DiffuserBayType.SECOND_BAY, timer.bayType)
    }

    @Test
    fun bareTabLinksCarryNoPayloadAndUnknownLinksOpenNothing() {
        assertNull((MainDLAction.fromDeepLink(Uri.parse("https://app.example/diffusers")) as MainDLAction.OpenDiffusers).payload)
        assertNull((MainDLAction.fromDeepLink(Uri.parse("https://app.example/settings")) as MainDLAction.OpenSettings).payload)
        val account = Uri.parse("https://app.example/settings/account")
        assertEquals(account, (MainDLAction.fromDeepLink(account) as MainDLAction.OpenSettings).payload)
        // An unknown path yields null, not a default tab.
        assertNull(MainDLAction.fromDeepLink(Uri.parse("https://app.example/nowhere")))
    }
}
