package com.daldevio.subscriptions.editsubscription

import com.daldevio.android.StartRunner
import com.daldevio.subscriptions.R
import com.daldevio.subscriptions.SubscriptionsTabJobs
import com.daldevio.subscriptions.subscribeToLavender
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import standin.click
import standin.launchSignedInMain
import standin.server.State
import standin.texts
import standin.waitFor
import standin.waitUntil

/**
 * From the app's start, as UnsubscribeFromTabJobTest (a class of its own: a second sign-up in the same JVM is refused):
 * accepting the unsubscribe flow's discount offer opens the promo-code sheet with the offer's code, which the back end
 * applies to the order; the apply-offer step shows the code applied, the order goes on and the flow returns to the tab.
 */
@RunWith(StartRunner::class)
class AcceptOfferFromTabJobTest : SubscriptionsTabJobs() {

    @Test
    fun acceptingTheDiscountOfferAppliesItsCodeToTheOrder() {
        val (main, mac) = launchSignedInMain("subs-discount-offer")
        val order = subscribeToLavender()
        main.unsubscribeToTheOffers("I found it cheaper elsewhere")
        main.waitFor("Take 20% off your next delivery")
        main.click("Take 20% off your next delivery")
        main.click(main.getString(R.string.global_stepper_next))
        main.waitFor(main.getString(R.string.unsubscribe_all_apply_offer_discount_code_button))
        main.click(main.getString(R.string.unsubscribe_all_apply_offer_discount_code_button))
        main.waitFor(main.getString(R.string.global_submit))
        main.click(main.getString(R.string.global_submit))
        val charge = State.userByUid(State.owners.getValue(mac))!!.charges.getValue(order.id.toInt())
        main.waitUntil("the offer's code on the order") { charge.getAsJsonArray("discount_codes").size() == 1 }
        main.waitUntil("the promo-code sheet closed") { main.getString(R.string.edit_promo_code_apply_one_at_time) !in main.texts() }
        main.waitFor(main.getString(R.string.unsubscribe_all_apply_offer_discount_code_applied))
        main.click(main.getString(R.string.global_okay))

        main.waitUntil("back on the tab") { main.getString(R.string.unsubscribe_all_apply_offer_title) !in main.texts() }
        main.waitFor("Lavender Fields (1)")
        assertEquals("QUEUED", charge.get("status").asString)
        assertEquals("STAY20", charge.getAsJsonArray("discount_codes")[0].asJsonObject.get("code").asString)
        assertEquals("19.20", charge.get("total_price").asString)
    }
}
