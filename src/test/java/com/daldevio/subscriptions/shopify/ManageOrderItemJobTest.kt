package com.daldevio.subscriptions.shopify

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.daldevio.android.ComposeScreen
import com.daldevio.android.StartRunner
import com.daldevio.android.semantics
import com.daldevio.subscriptions.SubscriptionsTabHost
import com.daldevio.subscriptions.customerOrders
import com.daldevio.subscriptions.subscribeToLavender
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import standin.signUpAndClaimOfficeDiffuser

/** A subscribed item tapped in its order opens the manage step with the storefront's product; its quantity counter raises the subscription's quantity. */
@RunWith(StartRunner::class)
class ManageOrderItemJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun theManagedItemsQuantityIsRaised() {
        signUpAndClaimOfficeDiffuser("shop-manage")
        subscribeToLavender()
        val activity = SubscriptionsTabHost().activity
        ComposeScreen.tap(activity, "Lavender Fields (1)")
        // The counter's plus button is the node after the quantity shown.
        val nodes = activity.window.decorView.semantics(layOut = true)
        val plus = nodes[nodes.indexOfFirst { it.config.getOrNull(SemanticsProperties.Text)?.map { t -> t.text } == listOf("1") } + 1]
        plus.config[SemanticsActions.OnClick].action!!.invoke()
        ComposeScreen.settle()
        assertEquals(2, customerOrders().single().purchases.single().quantity)
    }
}
