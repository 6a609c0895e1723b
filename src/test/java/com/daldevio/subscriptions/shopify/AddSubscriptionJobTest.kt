package com.daldevio.subscriptions.shopify

import com.daldevio.android.ComposeScreen
import com.daldevio.android.StartRunner
import com.daldevio.subscriptions.R
import com.daldevio.subscriptions.SubscriptionsTabHost
import com.daldevio.subscriptions.customerOrders
import com.daldevio.subscriptions.subscribeToLavender
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import standin.signUpAndClaimOfficeDiffuser

/** An upcoming order's "Add fragrance" lists the shop's products with the storefront's data (title, brand, subscription price); subscribing to one adds it to the order. */
@RunWith(StartRunner::class)
class AddSubscriptionJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun addFragranceListsTheShopsProductsAndSubscribesToOne() {
        signUpAndClaimOfficeDiffuser("shop-add")
        subscribeToLavender()
        val activity = SubscriptionsTabHost().activity
        ComposeScreen.tap(activity, activity.getString(R.string.global_add_fragrance))
        val texts = ComposeScreen.texts(activity)
        assertTrue(texts.toString(), "Citrus Grove" in texts && "$19.20" in texts)
        // The last product's subscribe button: Citrus Grove's.
        ComposeScreen.tap(activity, activity.getString(R.string.add_fragrance_subscribe_action))
        assertEquals(listOf("Lavender Fields", "Citrus Grove"), customerOrders().flatMap { it.purchases }.map { it.title })
    }
}
