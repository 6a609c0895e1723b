package com.daldevio.devicecontrol.fragranceruntime

import android.app.Application
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.featureflags.LaunchDarkly
import com.daldevio.datasources.di.DataSourcesKoinModule
import com.daldevio.datasources.entity.UserECommerceUrls
import com.daldevio.datasources.entity.shopify.ShopifyContext
import com.daldevio.datasources.entity.shopify.ShopifyPriceData
import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.datasources.entity.subscriptions.CustomerValuesDataModel
import com.daldevio.datasources.entity.subscriptions.SubscriptionDiscountGrandfatheredDataModel
import com.daldevio.datasources.repositories.ECommerceRepository
import com.daldevio.datasources.repositories.ShopifyProductRepository
import com.daldevio.datasources.repositories.SubscriptionRepository
import com.daldevio.datasources.repositories.impl.ShopifyProductRepositoryImpl
import com.daldevio.datasources.usecase.GetCustomerValuesUseCase
import com.daldevio.datasources.usecase.GetFragranceRecommendationsUseCase
import com.daldevio.datasources.usecase.GetProductVariantIdBySkuUseCase
import com.daldevio.datasources.usecase.GetShopAndDeliveriesUrlUseCase
import com.daldevio.datasources.usecase.GetShopifyCustomerAccessTokenUseCase
import com.daldevio.datasources.usecase.GetShopifyOrderHistoryUseCase
import com.daldevio.datasources.usecase.GetShopifyProductDataBySkuUseCase
import com.daldevio.designsystem.components.DiffuserType
import com.daldevio.designsystem.components.FragranceRuntimeData
import com.daldevio.subscriptions.upcomingorders.GetUpcomingOrdersUseCase
import java.lang.reflect.Proxy
import java.math.BigDecimal
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.runBlocking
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

/** A home fragrance running low: the runtime sheet offers buying it again and similar home fragrances from the shop. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FragranceRuntimeJobTest {

    /**
     * Builds an in-stock product whose ids come from the SKU (for "CEDS": variantId "v-CEDS",
     * productId "p-CEDS"), priced 16.99 USD, with the category as its only tag.
     */
    private fun product(sku: String, category: String) = ShopifyProductData(
        variantId = "v-$sku", productId = "p-$sku", sku = sku, title = sku, description = "", brand = "", largeImgUrl = "",
        imgUrls = emptyList(), price = ShopifyPriceData(BigDecimal("16.99"), "USD"), compareAtPrice = null, rating = null,
        reviewsCount = null, label = null, tags = listOf(category), scentNotes = null, sellingPlan = null, availableForSale = true,
        totalInventory = 5, subscriptionDisabled = false,
    )

    /**
     * The two recommendations differ only in their tag: the low test expects cedar ("Home") to be
     * kept for a HOME diffuser and carPine ("Car") to be left out.
     */
    private val cedar = product("CEDS", "Home")
    private val carPine = product("PIN", "Car")
    /**
     * Each (sku, context) pair fetched through the wrapped shop, in call order; JUnit makes a new
     * instance for each test, so the list starts empty.
     */
    private val skusAsked = mutableListOf<Pair<String, ShopifyContext>>()
    /** The app's shop: its Storefront service (the buy3 stand-in answering from the stand-in catalogue) and product repository. */
    private lateinit var appShop: ShopifyProductRepository

    /**
     * Runs before each test, so every view model resolves these use cases from a fresh Koin graph.
     */
    @Before
    fun startKoinWithShop() {
        val user = signedInUser()
        // The real repository on the app's Storefront service, built with the Robolectric
        // application; the wrapper below and the final comparison both use it.
        appShop = ShopifyProductRepositoryImpl(DataSourcesKoinModule().shopifyProductService(RuntimeEnvironment.getApplication()))
        val accounts = answering<ECommerceRepository>(
            "getECommerceUrlsForUser" to { _ -> UserECommerceUrls("https://shop.example", "https://shop.example/deliveries") },
        )
        // The app's shop, noting the SKUs whose product data it is asked for.
        val shop = object : ShopifyProductRepository by appShop {
            // Every other member is delegated to appShop; this one forwards the call and records
            // the SKU only after the result is back, so a fetch that throws leaves no entry.
            override suspend fun fetchProductDataBySku(sku: String, shopifyContext: ShopifyContext, hasGrandfatheredDiscount: Boolean) =
                appShop.fetchProductDataBySku(sku, shopifyContext, hasGrandfatheredDiscount).also { skusAsked += sku to shopifyContext }
        }
        // Subscription data the use cases read: two recommendations, no payment methods, no
        // grandfathered discount.
        val subscriptions = answering<SubscriptionRepository>(
            "getFragranceRecommendations" to { _ -> listOf(cedar, carPine) },
            "getCustomerPaymentMethods" to { _ -> null },
            "checkIfCustomerHasGrandfatheredDiscount" to { _ -> false },
            "getCustomerValues" to { _ -> CustomerValuesDataModel(SubscriptionDiscountGrandfatheredDataModel(null, false)) },
        )
        startKoinForShopSheets {
            // Remote flags answer their defaults, except the easy-replenish offers this job is about.
            single<LaunchDarkly> {
                // Any *Variation call other than boolVariation("easy-replenish") returns its
                // second argument, which is the default the caller passes; for example,
                // boolVariation("x", false) gives false.
                Proxy.newProxyInstance(LaunchDarkly::class.java.classLoader, arrayOf(LaunchDarkly::class.java)) { _, m, a ->
                    when {
                        m.name == "boolVariation" && a[0] == "easy-replenish" -> true
                        m.name.endsWith("Variation") -> a[1]
                        m.name == "observeFeatureFlag" -> emptyFlow<Any>()
                        else -> null
                    }
                } as LaunchDarkly
            }
            // Factories make a new use case on each resolution; each one that takes the shop gets
            // the recording wrapper, so any fetchProductDataBySku made through them ends up in
            // skusAsked.
            factory { GetShopAndDeliveriesUrlUseCase(user, accounts) }
            factory { GetShopifyCustomerAccessTokenUseCase(shop, get()) }
            factory { GetShopifyOrderHistoryUseCase(shop, get()) }
            factory { GetProductVariantIdBySkuUseCase(shop) }
            factory { GetFragranceRecommendationsUseCase(subscriptions, get()) }
            factory { GetUpcomingOrdersUseCase(subscriptions, shop) }
            factory { GetShopifyProductDataBySkuUseCase(shop, subscriptions) }
            factory { GetCustomerValuesUseCase(subscriptions) }
        }
    }

    /**
     * Stops Koin so the next test's startKoinForShopSheets does not find a running graph.
     */
    @After
    fun stop() = stopKoin()

    @Test
    fun aLowHomeFragranceOffersBuyingItAgainAndSimilarHomeFragrances() {
        val viewModel = FragranceRuntimeViewModel(RuntimeEnvironment.getApplication())
        // A runtime of 200L * 3600 = 720,000, against 3600 in the not-low test; the low case is
        // signalled by isFragranceLow below.
        val data = FragranceRuntimeData(
            currentRuntime = 200L * 3600, currentIntensityName = "Medium", diffuserType = DiffuserType.HOME, fragranceName = "Lavender Fields",
            fragranceImageUrl = "", fragranceCode = "LAV", bay = DiffuserBayType.FIRST_BAY, isFragranceUnknown = false,
        )

        viewModel.dispatcherViewAction(FragranceRuntimeViewAction.GetInitialData(data, isFragranceLow = true))

        // Waits up to 10 s for a Content state that is no longer loading and holds both the
        // product and the recommendations; idling the main looper runs posted work, and the sleep
        // gives other threads time.
        val end = System.currentTimeMillis() + 10_000
        var content: FragranceRuntimeUIState.Content?
        while (true) {
            content = viewModel.uiState.value as? FragranceRuntimeUIState.Content
            if (content != null && content.productData != null && content.recommendedFragrances.isNotEmpty() && !content.isLoading) break
            check(System.currentTimeMillis() < end) { "timed out; state ${viewModel.uiState.value}" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        // Asserts non-null so that content can be used as Content below.
        content!!
        assertEquals(listOf(cedar), content.recommendedFragrances)
        assertEquals(null, content.upcomingOrder)
        // The vial's product as the shop has it for shopping.
        assertEquals(runBlocking { appShop.fetchProductDataBySku("LAV", ShopifyContext.SHOPPING, false) }, content.productData)
        assertEquals(listOf("LAV" to ShopifyContext.SHOPPING), skusAsked)
        assertEquals(false, content.error)
    }

    @Test
    fun aFragranceThatIsNotLowAsksTheShopForNothing() {
        val viewModel = FragranceRuntimeViewModel(RuntimeEnvironment.getApplication())
        val data = FragranceRuntimeData(
            currentRuntime = 3600, currentIntensityName = "Medium", diffuserType = DiffuserType.HOME, fragranceName = "Lavender Fields",
            fragranceImageUrl = "", fragranceCode = "LAV", bay = DiffuserBayType.FIRST_BAY, isFragranceUnknown = false,
        )

        viewModel.dispatcherViewAction(FragranceRuntimeViewAction.GetInitialData(data, isFragranceLow = false))
        // There is no state to wait for here, so ten rounds of idling with 20 ms sleeps let any
        // work run before the checks.
        repeat(10) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }

        val content = viewModel.uiState.value as FragranceRuntimeUIState.Content
        assertEquals(data, content.fragranceRuntimeData)
        assertEquals(emptyList<ShopifyProductData>(), content.recommendedFragrances)
        assertEquals(null, content.productData)
        // Not low: the shop was asked for no product.
        assertEquals(emptyList<Pair<String, ShopifyContext>>(), skusAsked)
    }
}
