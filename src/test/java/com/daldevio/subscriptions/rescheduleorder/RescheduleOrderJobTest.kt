package com.daldevio.subscriptions.rescheduleorder

import com.daldevio.android.ComposeScreen
import com.daldevio.android.StartRunner
import com.daldevio.subscriptions.R
import com.daldevio.subscriptions.SubscriptionsTabHost
import com.daldevio.subscriptions.subscribeToLavender
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import standin.signUpAndClaimOfficeDiffuser

/**
 * An upcoming order rescheduled from the list: the order's Reschedule action opens the sheet as the main screen routes it, two weeks
 * later is confirmed, and the list then shows the new date.
 */
@RunWith(StartRunner::class)
class RescheduleOrderJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun aRescheduledOrderShowsItsNewDateInTheList() {
        signUpAndClaimOfficeDiffuser("subs-resched")
        subscribeToLavender()
        val activity = SubscriptionsTabHost().activity
        ComposeScreen.tap(activity, activity.getString(R.string.reschedule_order_options_title))
        ComposeScreen.tap(activity, activity.getString(R.string.reschedule_order_options_delay_2_weeks))
        ComposeScreen.tap(activity, activity.getString(R.string.global_confirm))
        ComposeScreen.tap(activity, activity.getString(R.string.global_done))
        val texts = ComposeScreen.texts(activity)
        assertTrue(texts.toString(), LocalDate.now().plusDays(24).toString() in texts && LocalDate.now().plusDays(10).toString() !in texts)
    }
}
