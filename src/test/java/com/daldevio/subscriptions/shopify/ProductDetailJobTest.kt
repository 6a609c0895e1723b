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

/**
 * A product of the "Add fragrance" list opens its detail with the storefront's data (title, brand, the subscription price
 * with the shop price struck through); its subscribe action adds it to the order.
 */
@RunWith(StartRunner::class)
class ProductDetailJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun aListedProductOpensItsDetailAndIsSubscribedFromThere() {
        signUpAndClaimOfficeDiffuser("shop-detail")
        subscribeToLavender()
        val activity = SubscriptionsTabHost().activity
        ComposeScreen.tap(activity, activity.getString(R.string.global_add_fragrance))
        ComposeScreen.tap(activity, "Citrus Grove")
        val texts = ComposeScreen.texts(activity)
        assertTrue(texts.toString(), listOf("Citrus Grove Stand-in", "$19.20", "$24.00").all { it in texts } && "Lavender Fields" !in texts)
        ComposeScreen.tap(activity, activity.getString(R.string.add_fragrance_subscribe_action))
        assertEquals(listOf("Lavender Fields", "Citrus Grove"), customerOrders().flatMap { it.purchases }.map { it.title })
    }
}
