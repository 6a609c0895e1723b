/*
 * Drives a frequency change end to end on the subscriptions tab: after sign-up and a lavender
 * subscription it taps the Frequency action, the eight-week option and Save, then checks both the
 * screen and the stored order.
 */
package com.daldevio.subscriptions.subscriptionfrequency

import com.daldevio.android.ComposeScreen
import com.daldevio.android.StartRunner
import com.daldevio.subscriptions.R
import com.daldevio.subscriptions.SubscriptionsTabHost
import com.daldevio.subscriptions.customerOrders
import com.daldevio.subscriptions.subscribeToLavender
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import standin.signUpAndClaimOfficeDiffuser

/** An upcoming order's Frequency action (as the main screen routes it): eight weeks saved stands on the order's subscription and closes the sheet. */
@RunWith(StartRunner::class)
class EditShippingFrequencyJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun aNewFrequencyStandsOnTheOrder() {
        signUpAndClaimOfficeDiffuser("subs-freq")
        subscribeToLavender()
        // The host is kept, not just its activity, because the sheet it holds is read after Save.
        val host = SubscriptionsTabHost()
        val activity = host.activity
        ComposeScreen.tap(activity, activity.getString(R.string.edit_frequency_title))
        ComposeScreen.tap(activity, activity.getString(R.string.edit_frequency_option_8_weeks))
        ComposeScreen.tap(activity, activity.getString(R.string.edit_frequency_save_button))
        // A null sheet means Save closed it; the screen's texts are the failure message, so a
        // failing run shows what was left on screen.
        assertNull(ComposeScreen.texts(activity).toString(), host.sheet)
        // Read back from the orders, not the screen: single() also fails if Save created another
        // order or purchase instead of changing the one there.
        assertEquals(8, customerOrders().single().purchases.single().orderFrequency)
    }
}
