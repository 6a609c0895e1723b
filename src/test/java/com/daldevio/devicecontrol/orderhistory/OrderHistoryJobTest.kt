package com.daldevio.devicecontrol.orderhistory

import android.app.Application
import com.daldevio.datasources.entity.UserECommerceUrls
import com.daldevio.datasources.entity.shopify.ShopifyFulfillmentStatus
import com.daldevio.datasources.entity.shopify.ShopifyOrderData
import com.daldevio.datasources.entity.shopify.ShopifyOrderHistoryPage
import com.daldevio.datasources.entity.shopify.ShopifyPriceData
import com.daldevio.datasources.repositories.ECommerceRepository
import com.daldevio.datasources.repositories.ShopifyProductRepository
import com.daldevio.datasources.usecase.GetAuthenticatedUrlsUseCase
import com.daldevio.datasources.usecase.GetShopAndDeliveriesUrlUseCase
import com.daldevio.datasources.usecase.GetShopifyCustomerAccessTokenUseCase
import com.daldevio.datasources.usecase.GetShopifyOrderHistoryUseCase
import java.math.BigDecimal
import java.time.Instant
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
import com.daldevio.devicecontrol.signedInUser

/** A diffuser's order history: the signed-in customer's orders are loaded from the shop and listed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OrderHistoryJobTest {

    /**
     * One paid, fulfilled order of 36.00 USD with no line items or tracking, which the listed
     * orders must equal.
     */
    private val order = ShopifyOrderData(
        orderNumber = 1001, processedAt = Instant.parse("2026-12-01T10:00:00Z"), customerUrl = "https://shop.example/orders/1001",
        financialStatus = "PAID", fulfillmentStatus = ShopifyFulfillmentStatus.FULFILLED,
        totalPrice = ShopifyPriceData(BigDecimal("36.00"), "USD"), lineItems = emptyList(), trackingUrl = null, isCancelled = false,
    )
    private val tokensAsked = mutableListOf<String>()

    @Before
    fun startKoinWithShop() {
        val user = signedInUser()
        val accounts = answering<ECommerceRepository>(
            "getECommerceUrlsForUser" to { args -> UserECommerceUrls("https://shop.example", "https://shop.example/deliveries?t=${args[0]}") },
        )
        val shop = answering<ShopifyProductRepository>(
            "getCustomerAccessToken" to { args -> tokensAsked += args[0] as String; "customer-token" },
            "loadOrderHistory" to { args ->
                check(args[1] == "customer-token")
                // hasNextPage false with no cursor marks this as the only page; the test expects
                // the state to report the same.
                ShopifyOrderHistoryPage(listOf(order), hasNextPage = false, endCursor = null)
            },
        )
        startKoinForShopSheets {
            single { GetShopAndDeliveriesUrlUseCase(user, accounts) }
            single { GetShopifyCustomerAccessTokenUseCase(shop, get()) }
            single { GetShopifyOrderHistoryUseCase(shop, get()) }
            single { GetAuthenticatedUrlsUseCase(user, accounts) }
        }
    }

    @After
    fun stop() = stopKoin()

    @Test
    fun theCustomersOrdersAreListed() {
        val viewModel = OrderHistoryViewModel(RuntimeEnvironment.getApplication())

        val end = System.currentTimeMillis() + 10_000
        // Polls for up to 10 s: idling runs posted main-looper work, and the sleep leaves time for
        // other threads.
        while (viewModel.uiState.value !is OrderHistoryUIState.ContentState) {
            check(System.currentTimeMillis() < end) { "timed out; state ${viewModel.uiState.value}" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        val state = viewModel.uiState.value as OrderHistoryUIState.ContentState
        assertEquals(listOf(order), state.orders)
        assertEquals(false, state.hasNextPage)
        // The token was requested once, with the deliveries URL built from "id-token", which shows
        // that the token use case took its argument from that URL.
        assertEquals(listOf("https://shop.example/deliveries?t=id-token"), tokensAsked)
    }
}
