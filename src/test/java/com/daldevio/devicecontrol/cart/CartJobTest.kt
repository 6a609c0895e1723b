package com.daldevio.devicecontrol.cart

import android.app.Application
import com.daldevio.datasources.entity.shopify.CartProductData
import com.daldevio.datasources.entity.shopify.ShopifyContext
import com.daldevio.datasources.entity.shopify.ShopifyPriceData
import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption
import com.daldevio.datasources.repositories.ShopifyProductRepository
import com.daldevio.datasources.repositories.SubscriptionRepository
import com.daldevio.datasources.usecase.CreateShopifyCartUseCase
import com.daldevio.datasources.usecase.GetShopifyProductDataBySkuUseCase
import java.math.BigDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import com.daldevio.devicecontrol.answering
import com.daldevio.devicecontrol.startKoinForShopSheets

/** Buying a fragrance from the runtime sheet: the shop's product goes into the cart, and checkout opens the shop's cart. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CartJobTest {

    private val mint = ShopifyProductData(
        variantId = "4711", productId = "47", sku = "MNT", title = "Mint Leaves", description = "", brand = "Volcano",
        largeImgUrl = "", imgUrls = emptyList(), price = ShopifyPriceData(BigDecimal("16.99"), "USD"), compareAtPrice = null,
        rating = null, reviewsCount = null, label = null, tags = listOf("Home"), scentNotes = null, sellingPlan = null,
        availableForSale = true, totalInventory = 10, subscriptionDisabled = false,
    )
    private val skusAsked = mutableListOf<Pair<String, ShopifyContext>>()
    private val cartsMade = mutableListOf<List<CartProductData>>()

    @Before
    fun startKoinWithShop() {
        @Suppress("UNCHECKED_CAST")
        val shop = answering<ShopifyProductRepository>(
            "fetchProductDataBySku" to { args -> skusAsked += (args[0] as String) to (args[1] as ShopifyContext); mint.takeIf { args[0] == "MNT" } },
            "createCart" to { args -> cartsMade += args[0] as List<CartProductData>; "https://shop.example/cart/1" },
        )
        val subscriptions = answering<SubscriptionRepository>("checkIfCustomerHasGrandfatheredDiscount" to { _ -> false })
        startKoinForShopSheets {
            factory { GetShopifyProductDataBySkuUseCase(shop, subscriptions) }
            factory { CreateShopifyCartUseCase(shop) }
        }
    }

    @After
    fun stop() = stopKoin()

    @Test
    fun theFragranceGoesIntoTheCartAndCheckoutOpensTheShopsCart() {
        val viewModel = CartViewModel(RuntimeEnvironment.getApplication())

        viewModel.dispatcherViewAction(addMint())
        var cart = awaitContent(viewModel) { it.cartItems.isNotEmpty() }
        assertEquals(listOf("MNT" to ShopifyContext.SHOPPING), skusAsked)
        assertEquals(listOf(CartProductData(mint.copy(quantity = 1), ProductPurchaseOption.ONE_TIME, "Fragrance Runtime Screen")), cart.cartItems)
        assertEquals(BigDecimal("16.99"), cart.checkoutPrice)

        viewModel.dispatcherViewAction(CartViewAction.Checkout)
        cart = awaitContent(viewModel) { it.checkoutUrl != null }
        assertEquals("https://shop.example/cart/1", cart.checkoutUrl)
        assertEquals(listOf(cart.cartItems), cartsMade)
    }

    @Test
    fun addingTheSameFragranceAgainRaisesItsQuantityAndTheTotal() {
        val viewModel = CartViewModel(RuntimeEnvironment.getApplication())

        viewModel.dispatcherViewAction(addMint())
        awaitContent(viewModel) { it.cartItems.isNotEmpty() }
        viewModel.dispatcherViewAction(addMint())
        val cart = awaitContent(viewModel) { it.cartItems.firstOrNull()?.product?.quantity == 2 }

        assertEquals(1, cart.cartItems.size)
        assertEquals(BigDecimal("33.98"), cart.checkoutPrice)
    }

    private fun addMint() = CartViewAction.GetInitialData(
        recommendedFragrances = emptyList(), fragranceCode = "MNT", fragranceName = "Mint Leaves",
        productPurchaseOption = ProductPurchaseOption.ONE_TIME, parentViewName = "Fragrance Runtime Screen",
    )

    private fun awaitContent(viewModel: CartViewModel, done: (CartUIState.Content) -> Boolean): CartUIState.Content {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            val state = viewModel.uiState.value
            if (state is CartUIState.Content && done(state)) return state
            check(System.currentTimeMillis() < end) { "timed out; state $state" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }
}
