package com.daldevio.subscriptions.editsubscription

import com.daldevio.android.StartRunner
import com.daldevio.android.core.MainActivity
import com.daldevio.subscriptions.R
import com.daldevio.subscriptions.SubscriptionsTabJobs
import com.daldevio.subscriptions.subscribeToLavender
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import standin.click
import standin.launchSignedInMain
import standin.server.State
import standin.waitFor

/** From the tab to the offers: the whole order confirmed, then "It's too expensive" and [reason] on the two reasons pages. */
internal fun MainActivity.unsubscribeToTheOffers(reason: String) {
    click(getString(R.string.title_subscriptions))
    waitFor("Lavender Fields (1)")
    click("Lavender Fields (1)")
    waitFor(getString(R.string.swap_fragrance_unsubscribe_button_text))
    click(getString(R.string.swap_fragrance_unsubscribe_button_text))
    waitFor(getString(R.string.unsubscribe_individual_fragrances_header))
    click(getString(R.string.unsubscribe_select_fragrances_unsubscribe))
    waitFor(getString(R.string.unsubscribe_all_confirm_title))
    click(getString(R.string.global_stepper_next))
    waitFor("It's too expensive")
    click("It's too expensive")
    click(getString(R.string.global_stepper_next))
    waitFor(reason)
    click(reason)
    click(getString(R.string.global_stepper_next))
}

/**
 * From the app's start: an order's fragrance in the Subscriptions tab, its edit sheet's Unsubscribe opens the unsubscribe flow;
 * unsubscribing there (one fragrance: the whole order) goes through the reasons and the offers, and declining the offer cancels
 * the order at the back end with the reason given; the cancelled-subscription sheet follows, and once it is closed the tab lists
 * no upcoming order. Accepting the discount offer instead: AcceptOfferFromTabJobTest.
 */
@RunWith(StartRunner::class)
class UnsubscribeFromTabJobTest : SubscriptionsTabJobs() {

    @Test
    fun unsubscribingFromTheEditSheetCancelsTheOrder() {
        val (main, mac) = launchSignedInMain("subs-unsubscribe")
        val order = subscribeToLavender()
        main.unsubscribeToTheOffers("It's over my budget")
        main.waitFor("Pause deliveries for 4 weeks")
        main.click(main.getString(R.string.unsubscribe_all_options_decline_choice))
        main.click(main.getString(R.string.global_stepper_next))

        main.waitFor(main.getString(R.string.cancelled_subscription_info_title))
        val charge = State.userByUid(State.owners.getValue(mac))!!.charges.getValue(order.id.toInt())
        assertEquals("CANCELLED", charge.get("status").asString)
        assertEquals("It's too expensive", charge.get("cancellation_reason").asString)
        main.click(main.getString(R.string.global_close))
        main.waitFor(main.getString(R.string.upcoming_orders_empty_message))
    }
}
