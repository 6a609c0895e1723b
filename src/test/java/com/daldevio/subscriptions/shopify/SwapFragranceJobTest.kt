package com.daldevio.subscriptions.shopify

import com.daldevio.android.ComposeScreen
import com.daldevio.android.StartRunner
import com.daldevio.subscriptions.R
import com.daldevio.subscriptions.SubscriptionsTabHost
import com.daldevio.subscriptions.customerOrders
import com.daldevio.subscriptions.subscribeToLavender
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import standin.signUpAndClaimOfficeDiffuser

/** A subscribed item's swap list shows the shop's products with the storefront's data; swapping to one puts it on the subscription. */
@RunWith(StartRunner::class)
class SwapFragranceJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun theSubscriptionIsSwappedToAListedProduct() {
        signUpAndClaimOfficeDiffuser("shop-swap")
        subscribeToLavender()
        val activity = SubscriptionsTabHost().activity
        ComposeScreen.tap(activity, "Lavender Fields (1)")
        ComposeScreen.tap(activity, activity.getString(R.string.swap_fragrance_swap_button))
        // The last product's swap button: Citrus Grove's.
        ComposeScreen.tap(activity, activity.getString(R.string.global_swap))
        assertEquals(listOf("Citrus Grove"), customerOrders().flatMap { it.purchases }.map { it.title })
    }
}
