/*
 * Drives CartViewModel directly, as the runtime sheet does, after each test signs up and claims a
 * diffuser so a user session exists. Actions go in through dispatcherViewAction, and awaitContent
 * then polls uiState until a Content state meets the test's condition, so each step waits on the
 * one before. Expected values come from the same ShopifyProductRepository and from
 * StorefrontData's record of the carts it made. Koin is stopped after each test so the next can
 * start its own.
 */
package com.daldevio.devicecontrol.cart

import com.daldevio.android.StartRunner
import com.daldevio.datasources.entity.shopify.CartProductData
import com.daldevio.datasources.entity.shopify.ShopifyContext
import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption
import com.daldevio.datasources.repositories.ShopifyProductRepository
import com.daldevio.usersession.UserSessionScope
import com.shopify.graphql.support.ID
import java.math.BigDecimal
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import standin.StorefrontData
import standin.signUpAndClaimOfficeDiffuser

/** Buying a fragrance from the runtime sheet: the shop's product goes into the cart, and checkout opens the shop's cart. */
@RunWith(StartRunner::class)
class CartJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun theFragranceGoesIntoTheCartAndCheckoutOpensTheShopsCart() {
        signUpAndClaimOfficeDiffuser("cart-checkout")
        val viewModel = CartViewModel(RuntimeEnvironment.getApplication())

        viewModel.dispatcherViewAction(addLavender())
        var cart = awaitContent(viewModel) { it.cartItems.isNotEmpty() }
        // The vial's product as the shop has it for shopping (its one-time price is the full one).
        val lavender = shopProduct("LAVS", ShopifyContext.SHOPPING)
        // The whole list is compared, so an extra line or a different quantity, purchase option or
        // view name fails the check.
        assertEquals(listOf(CartProductData(lavender.copy(quantity = 1), ProductPurchaseOption.ONE_TIME, "Fragrance Runtime Screen")), cart.cartItems)
        // assertEquals on BigDecimal uses equals, which also compares scale, so this passes only
        // for 24.000, not for 24 or 24.00.
        assertEquals(BigDecimal("24.000"), cart.checkoutPrice)

        viewModel.dispatcherViewAction(CartViewAction.Checkout)
        cart = awaitContent(viewModel) { it.checkoutUrl != null }
        // The storefront made that cart, holding the cart's one line.
        assertEquals(cart.checkoutUrl, StorefrontData.cart(ID("gid://shopify/Cart/" + cart.checkoutUrl!!.substringAfterLast('/')))?.checkoutUrl)
        // last() takes the newest cart and single() requires exactly one line in it; a one-time
        // buy sends no selling plan, and the view name goes as a line attribute.
        val line = StorefrontData.cartLines().last().single()
        assertEquals(listOf(ID("gid://shopify/ProductVariant/${lavender.variantId}"), 1, null, mapOf("view_name" to "Fragrance Runtime Screen")),
            listOf(line.variantId, line.quantity, line.sellingPlanId, line.attributes))
    }

    @Test
    fun addingTheSameFragranceAgainRaisesItsQuantityAndTheTotal() {
        signUpAndClaimOfficeDiffuser("cart-again")
        val viewModel = CartViewModel(RuntimeEnvironment.getApplication())

        viewModel.dispatcherViewAction(addLavender())
        awaitContent(viewModel) { it.cartItems.isNotEmpty() }
        viewModel.dispatcherViewAction(addLavender())
        // The second identical add must merge into the first line: the wait is for its quantity to
        // reach 2, and the size check below rules out a second line.
        val cart = awaitContent(viewModel) { it.cartItems.firstOrNull()?.product?.quantity == 2 }

        assertEquals(1, cart.cartItems.size)
        // Two at 24.000 each gives 48.000, again at three-decimal scale.
        assertEquals(BigDecimal("48.000"), cart.checkoutPrice)
    }

    @Test
    fun afterACompletedCheckoutTheEmptiedCartTotalsZero() {
        signUpAndClaimOfficeDiffuser("cart-done")
        val viewModel = CartViewModel(RuntimeEnvironment.getApplication())

        viewModel.dispatcherViewAction(addLavender())
        awaitContent(viewModel) { it.cartItems.isNotEmpty() }
        viewModel.dispatcherViewAction(CartViewAction.Checkout)
        awaitContent(viewModel) { it.checkoutUrl != null }
        viewModel.dispatcherViewAction(CartViewAction.FinishCheckout)
        awaitContent(viewModel) { it.isCheckoutCompleted }
        viewModel.dispatcherViewAction(CartViewAction.ResetCheckoutStatus)
        // The cart empties after a short pause.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        val cart = awaitContent(viewModel) { it.cartItems.isEmpty() }

        // signum ignores scale, so 0, 0.00 and 0.000 all pass.
        assertEquals(0, cart.checkoutPrice.signum())
    }

    /** The runtime sheet's buy of the lavender vial in bay 1 (its fragrance code; the shop's SKU is the smart vial's). */
    private fun addLavender() = CartViewAction.GetInitialData(
        recommendedFragrances = emptyList(), fragranceCode = "LAV", fragranceName = "Lavender Fields",
        productPurchaseOption = ProductPurchaseOption.ONE_TIME, parentViewName = "Fragrance Runtime Screen",
    )

    /**
     * The !! fails the test at once if the shop has no product for the SKU.
     */
    private fun shopProduct(sku: String, context: ShopifyContext) = runBlocking {
        UserSessionScope.getOrCreateScope().get<ShopifyProductRepository>().fetchProductDataBySku(sku, context, false)
    }!!

    /**
     * Returns the first Content state that satisfies done; any state that is not Content keeps it
     * waiting.
     */
    private fun awaitContent(viewModel: CartViewModel, done: (CartUIState.Content) -> Boolean): CartUIState.Content {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            val state = viewModel.uiState.value
            if (state is CartUIState.Content && done(state)) return state
            // The deadline is ten seconds of wall-clock time; on timeout, check throws
            // IllegalStateException naming the last state seen.
            check(System.currentTimeMillis() < end) { "timed out; state $state" }
            // Runs the work posted to the main looper, then sleeps 20 ms so background threads can
            // progress before the next read.
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }
}
