/*
 * Exercises the subscriptions screens' view models against the server StandInServer starts. Each
 * test makes its data at the back end, drives one view model, then reads the back end again
 * through SubscriptionRepositoryImpl to check the change. setUp starts the server and wires Koin
 * with the AWS, session and network modules plus a hand-written module of use cases. All the
 * subscription use cases share the test's subscriptions repository. setUp then signs up, confirms
 * and signs in a new account. The use-case factories read the lateinit fields api and
 * subscriptions only when a use case is resolved, and setUp assigns them last, before any view
 * model exists. View-model progress is observed with awaitValue, which advances the main looper's
 * clock until a condition holds.
 */
package com.daldevio.subscriptions

import android.app.Application
import com.daldevio.aws.auth.AwsAuthManager
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.analytics.AppEvents.UnsubscribeModalScreen
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.utility.Value
import com.daldevio.datasources.entity.subscriptions.EligibleOffer
import com.daldevio.datasources.entity.subscriptions.ShippingAddress
import com.daldevio.datasources.entity.subscriptions.WeeklyOrderFrequency
import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption
import com.daldevio.datasources.entity.productlists.ProductIdentifiers
import com.daldevio.datasources.usecase.OneTimePurchaseFragranceUseCase
import com.daldevio.subscriptions.editaddress.EditAddressViewModel
import com.daldevio.subscriptions.productdetail.ProductDetailViewModel
import com.daldevio.subscriptions.productdetail.UiState as ProductDetailUiState
import com.daldevio.subscriptions.productdetail.ViewAction as ProductDetailAction
import unnamed.ProductDetail
import com.daldevio.subscriptions.lists.ProductListInfoDto
import com.daldevio.subscriptions.lists.productlistdetail.GetProductListByIdUseCase
import com.daldevio.subscriptions.lists.productlistdetail.ProductListDetailViewModel
import com.daldevio.subscriptions.lists.productlistdetail.RemoveProductListItemUseCase
import com.daldevio.subscriptions.lists.productlistdetail.navigation.ProductListDetailDestination
import com.daldevio.subscriptions.order.PurchaseWithProduct
import com.daldevio.subscriptions.orderitem.ManageOrderItemUiState
import com.daldevio.subscriptions.orderitem.ManageOrderItemViewModel
import com.daldevio.subscriptions.orderitem.ViewAction
import com.daldevio.subscriptions.editaddress.UpdateShippingAddressUseCase
import com.daldevio.subscriptions.lists.GetProductListsOverviewUseCase
import com.daldevio.subscriptions.lists.ProductListsOverviewViewModel
import com.daldevio.subscriptions.shipnow.ShipNowUseCase
import com.daldevio.subscriptions.shipnow.ShipNowViewModel
import com.daldevio.subscriptions.subscriptionfrequency.EditShippingFrequencyViewModel
import com.daldevio.subscriptions.subscriptionfrequency.UpdateShippingFrequencyUseCase
import com.daldevio.subscriptions.unsubscribe.CancelOrderUseCase
import com.daldevio.subscriptions.unsubscribe.CancelSubscriptionsUseCase
import com.daldevio.subscriptions.unsubscribe.OperationState
import com.daldevio.subscriptions.unsubscribe.UnsubscribeOrderAction
import com.daldevio.subscriptions.unsubscribe.UnsubscribeOrderViewModel
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.toList
import com.daldevio.aws.user.AwsUserManager
import com.daldevio.base.entities.MobileApiData
import com.daldevio.base.utility.DefaultDispatcherProvider
import com.daldevio.base.utility.DispatcherProvider
import com.daldevio.base.utility.UserManager
import com.daldevio.datasources.entity.subscriptions.CancellationReasonDataModel
import com.daldevio.datasources.entity.subscriptions.Order
import com.daldevio.datasources.repositories.impl.ProductListsRepositoryImpl
import com.daldevio.datasources.repositories.impl.ShopifyProductRepositoryImpl
import com.daldevio.datasources.repositories.impl.SubscriptionRepositoryImpl
import com.daldevio.rest.apiprovider.ApiProvider
import com.daldevio.rest.services.shopify.ShopifyProductService
import com.daldevio.rest.services.subscriptions.CreateSubscriptionRequestEntity
import com.daldevio.subscriptions.enterpromocode.ApplyPromoCodeUseCase
import com.daldevio.subscriptions.enterpromocode.EnterPromoCodeUiState
import com.daldevio.subscriptions.enterpromocode.EnterPromoCodeViewModel
import com.daldevio.subscriptions.enterpromocode.RemovePromoCodeUseCase
import com.daldevio.datasources.entity.productlists.ProductListType
import com.daldevio.datasources.entity.shopify.ShopifyPriceData
import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.datasources.usecase.CreateSubscriptionUseCase
import com.daldevio.datasources.usecase.UpdateSubscriptionUseCase
import com.daldevio.subscriptions.shoplist.addsubscription.AddSubscriptionListViewModel
import com.daldevio.subscriptions.lists.productlistdetail.AddItemToProductListUseCase
import com.daldevio.subscriptions.lists.productlistdetail.additemtolist.AddItemToProductListViewModel
import com.daldevio.subscriptions.shoplist.swap.SwapSubscriptionListViewModel
import com.daldevio.subscriptions.unsubscribe.UnsubscribeOrderState
import com.daldevio.subscriptions.unsubscribe.unsubscribeallreasons.GetEligibleOffersUseCase
import com.daldevio.subscriptions.unsubscribe.unsubscribeallreasons.GetPrimaryCancellationReasonsUseCase
import com.daldevio.subscriptions.unsubscribe.unsubscribeallreasons.GetSecondaryCancellationReasonsUseCase
import com.daldevio.subscriptions.unsubscribe.unsubscribeallreasons.UnsubscribeAllReasonsFlowStep
import com.daldevio.subscriptions.unsubscribe.unsubscribeallreasons.UnsubscribeAllReasonsViewModel
import com.daldevio.subscriptions.upcomingorders.GetUpcomingOrdersUseCase
import com.daldevio.subscriptions.upcomingorders.UpcomingOrdersViewModel
import java.math.BigDecimal
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.koin.ksp.generated.Com_daldevio_aws_di_AwsKoinModule
import org.koin.ksp.generated.getCom_daldevio_usersession_di_UserSessionKoinModule
import org.koin.mp.KoinPlatform
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.AccountStore
import standin.server.StandInServer
import unnamed.networkModule

/** The subscriptions screens' view models, with their use cases as the subscriptions Koin module gives them, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SubscriptionsViewModelsTest {

    /** The storefront holds no products here: every product lookup finds nothing. */
    private object EmptyStorefront : ShopifyProductService {
        /**
         * Both SKU lookups answer null, and the id lookup answers an empty list, whatever
         * arguments are given.
         */
        override suspend fun lookupProductVariantIdBySku(sku: String) = null
        override suspend fun fetchProductVariantBySku(sku: String) = null
        override suspend fun fetchProductVariantsByIds(ids: List<String>) = emptyList<com.shopify.buy3.Storefront.ProductVariant>()
        /**
         * These three members throw IllegalStateException from error, so any test whose code path
         * reaches cart, token or order-history calls fails there.
         */
        override suspend fun createCart(lineItems: List<unnamed.CartLineInput>) = error("not used")
        override suspend fun getCustomerAccessToken(email: String) = error("not used")
        override suspend fun loadOrderHistory(pageSize: Int, accessToken: String, cursor: String?) = error("not used")
    }

    /**
     * A getter, so the Robolectric application is read on each access rather than captured when
     * the test object is built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Assigned at the end of setUp; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var api: ApiProvider
    /**
     * The one repository instance that every subscription use case and every assertion in a test
     * goes through.
     */
    private lateinit var subscriptions: SubscriptionRepositoryImpl

    @Before
    fun setUp() = runBlocking {
        val baseUrl = StandInServer.start()
        startKoin {
            androidContext(app)
            modules(
                module {
                    single(named("appId")) { "test-app" }
                    single<DispatcherProvider> { DefaultDispatcherProvider() }
                },
                Com_daldevio_aws_di_AwsKoinModule,
                getCom_daldevio_usersession_di_UserSessionKoinModule(),
                networkModule(MobileApiData(4, baseUrl, baseUrl), UserManager),
                // As the generated subscriptions module declares them (repositories from the session here).
                module {
                    // factory builds a new use case on each resolution, but each one closes over
                    // the same subscriptions field, so a change made through one use case is the
                    // one the assertions read back.
                    factory { ApplyPromoCodeUseCase(subscriptions) }
                    factory { RemovePromoCodeUseCase(subscriptions) }
                    // Storefront lookups for upcoming orders go to EmptyStorefront and find
                    // nothing, as in the test that cancels an order.
                    factory { GetUpcomingOrdersUseCase(subscriptions, ShopifyProductRepositoryImpl(EmptyStorefront)) }
                    factory { GetPrimaryCancellationReasonsUseCase(subscriptions) }
                    factory { GetSecondaryCancellationReasonsUseCase(subscriptions) }
                    factory { GetEligibleOffersUseCase(subscriptions) }
                    factory { UpdateSubscriptionUseCase(subscriptions) }
                    factory { CreateSubscriptionUseCase(subscriptions) }
                    factory { OneTimePurchaseFragranceUseCase(subscriptions) }
                    factory { ShipNowUseCase(subscriptions) }
                    factory { UpdateShippingFrequencyUseCase(subscriptions) }
                    factory { UpdateShippingAddressUseCase(subscriptions) }
                    // Each product-list use case gets its own ProductListsRepositoryImpl over the
                    // same api rather than a shared instance.
                    factory { GetProductListsOverviewUseCase(ProductListsRepositoryImpl(api)) }
                    factory { CancelOrderUseCase(subscriptions) }
                    factory { CancelSubscriptionsUseCase(subscriptions) }
                    // The screens' analytics events go nowhere here.
                    single<AnalyticsRepository> {
                        // Every method call on this proxy returns null and records nothing.
                        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AnalyticsRepository::class.java)) { _, _, _ -> null } as AnalyticsRepository
                    }
                    factory { AddItemToProductListUseCase(ProductListsRepositoryImpl(api)) }
                    factory { GetProductListByIdUseCase(ProductListsRepositoryImpl(api)) }
                    factory { RemoveProductListItemUseCase(ProductListsRepositoryImpl(api)) }
                },
            )
        }
        // A new random email per test keeps sign-up from meeting an existing account. The account
        // is made and confirmed through AccountStore with the code it recorded for that email
        // (codeSentTo's null throws from !!), and only the sign-in goes through the app's
        // AwsAuthManager.
        val email = "subs-vm-${UUID.randomUUID()}@example.com"
        AccountStore.signUp(email, "Secret-123")
        AccountStore.confirmSignUp(email, AccountStore.codeSentTo(email)!!)
        KoinPlatform.getKoin().get<AwsAuthManager>().signIn(email, "Secret-123")
        // api and subscriptions are set only after sign-in, the last steps of setUp.
        api = KoinPlatform.getKoin().get()
        subscriptions = SubscriptionRepositoryImpl(api, ShopifyProductRepositoryImpl(EmptyStorefront))
    }

    @After
    fun tearDown() {
        // Sign-out comes before stopKoin because the AwsUserManager is fetched from Koin.
        runBlocking { KoinPlatform.getKoin().get<AwsUserManager>().signOut() }
        stopKoin()
    }

    /**
     * start runs in every setUp, but stop runs only once, after the last test of the class.
     */
    companion object {
        @JvmStatic
        @AfterClass
        fun stopServer() = StandInServer.stop()
    }

    /** A lavender subscription at address 11, due in ten days; answers its queued order. */
    private fun subscribe(): Order = runBlocking {
        // The subscription is made through the service directly, not through a use case, so the
        // view model under test is the only app code that changes the order. single() then
        // requires the new account to have exactly one order and throws otherwise.
        api.subscriptionsService.createSubscription(
            CreateSubscriptionRequestEntity(8001, 7001, LocalDate.now().plusDays(10).toString(), "week", 1, 11, 4, 4)
        )
        subscriptions.getCustomerOrders().single()
    }

    /** A product as the shop list shows it (only the ids matter to the back end). */
    private val product = ShopifyProductData(
        "8002", "7002", "LAV-2", "Lavender", "", "", "", emptyList(), ShopifyPriceData(BigDecimal("14.99"), "USD"),
        null, null, null, null, emptyList(), null, 1, null, true, 10, false
    )

    /**
     * Each round reads what() and returns the first value that done accepts. After about 20
     * seconds, check throws IllegalStateException showing the last value read.
     */
    private fun <T> awaitValue(what: () -> T, done: (T) -> Boolean): T {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            val value = what()
            if (done(value)) return value
            check(System.currentTimeMillis() < end) { "timed out; last $value" }
            // The view models run on the main dispatcher; their delays run on the looper's clock.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            // The sleep gives threads other than the test thread time to progress between rounds.
            Thread.sleep(20)
        }
    }

    @Test
    fun upcomingOrdersScreenShowsTheQueuedOrder() {
        val order = subscribe()
        // No load call is made: the test relies on the view model filling orders from construction
        // alone.
        val model = UpcomingOrdersViewModel(app)
        val state = awaitValue({ model.uiState.value }) { it.orders.isNotEmpty() }
        assertEquals(order.id, state.orders.single().order.id)
    }

    @Test
    fun aValidPromoCodeIsShownAsAppliedAfterTheUpdate() {
        val order = subscribe()
        val model = EnterPromoCodeViewModel(app)
        // The order id and address id come from the queued order, and the promo-code argument is
        // null, so the model starts with no code before WELCOME10 is applied.
        model.initialize(order.id, order.addressId, null)
        model.applyPromoCode("WELCOME10")
        val state = awaitValue({ model.uiState.value }) { it is EnterPromoCodeUiState.EditPromoCodeOperation && it.isSuccess }
        assertEquals("WELCOME10", state.promoCode)
    }

    @Test
    fun aSecondaryReasonWithoutOffersLeavesTheUnsubscribeToTheSurvey() {
        val order = subscribe()
        // The order info for the unsubscribe pages comes from the queued order; scheduledAt!!
        // throws if the back end gave no scheduled date.
        val info = UnsubscribeOrderState.BasicOrderInfo(order.id, order.addressId, order.scheduledAt!!, null)
        val primary = CancellationReasonDataModel("other", "Something else", "Tell us more", "other", null)
        // A primary reason is passed in, so the model opens on that reason's secondary page. The
        // assertions expect the keys moving and other_reason in that order, the question Tell us
        // more, and pages equal to the pair (2, 2).
        val model = UnsubscribeAllReasonsViewModel(app, info, listOf("Home fragrance"), primary)
        val page = awaitValue({ model.uiState.value }) { it.reasons.isNotEmpty() }
        assertEquals(listOf("moving", "other_reason"), page.reasons.keys.toList())
        assertEquals("Tell us more" to (2 to 2), page.question to page.pages)
        // Choosing a secondary reason that has no offers is expected to give NoNavigation with the
        // primary's label and the chosen reason's text.
        model.onCancellationReasonSelected(page.reasons.getValue("moving"))
        val step = awaitValue({ model.uiState.value.sheet }) { it != null }
        assertEquals(UnsubscribeAllReasonsFlowStep.NoNavigation("Something else", "I'm moving"), step)
    }

    @Test
    fun aFirstPageReasonAndASecondaryReasonWithAnOfferLeadToTheOffers() {
        val order = subscribe()
        val info = UnsubscribeOrderState.BasicOrderInfo(order.id, order.addressId, order.scheduledAt!!, null)
        // Two models follow the two pages. The first, with a null primary, lists the first-page
        // reasons, and its too_expensive entry becomes the primary of the second.
        val first = UnsubscribeAllReasonsViewModel(app, info, listOf("Home fragrance"), null)
        val primary = awaitValue({ first.uiState.value }) { it.reasons.isNotEmpty() }.reasons.getValue("too_expensive")
        val model = UnsubscribeAllReasonsViewModel(app, info, listOf("Home fragrance"), primary)
        model.onCancellationReasonSelected(awaitValue({ model.uiState.value }) { it.reasons.isNotEmpty() }.reasons.getValue("price_lower"))
        // The cast fails with ClassCastException if price_lower leads to any step other than
        // ShowOffers, and the map cast fails on any offer that is not a Discount.
        val step = awaitValue({ model.uiState.value.sheet }) { it != null } as UnsubscribeAllReasonsFlowStep.ShowOffers
        assertEquals(listOf("STAY20"), step.eligibleOffers.map { (it as EligibleOffer.Discount).discountCode })
    }

    @Test
    fun productAddedFromTheShopListJoinsTheOrder() {
        val order = subscribe()
        val model = AddSubscriptionListViewModel(app)
        model.initialize(order)
        model.addSubscription(product)
        // The wait ends on success or on an error; rethrowing the error makes the test fail with
        // the view model's own cause rather than a timeout.
        awaitValue({ model.uiState.value }) { it.isSubscribed || it.error != null }.error?.let { throw it }
        val purchases = runBlocking { subscriptions.getCustomerOrders() }.single().purchases
        // Compared as a set, so only which variants are on the order matters, not their order.
        assertEquals(setOf("8001", "8002"), purchases.map { it.shopifyVariantId }.toSet())
    }

    @Test
    fun swappedFragranceStandsOnTheSubscription() {
        // The new order must have exactly one purchase, and that purchase is what the swap screen
        // is opened on.
        val purchase = subscribe().purchases.single()
        val model = SwapSubscriptionListViewModel(app)
        model.initialize(purchase)
        model.swapFragrance("8002")
        awaitValue({ model.uiState.value }) { it.isSwapped || it.error != null }.error?.let { throw it }
        assertEquals("8002", runBlocking { subscriptions.getCustomerOrders() }.single().purchases.single().shopifyVariantId)
    }

    @Test
    fun productAddedToAnExistingListStandsInTheList() {
        val lists = ProductListsRepositoryImpl(api)
        val list = runBlocking { lists.createProductList("Evenings", ProductListType.CUSTOM) }
        val model = AddItemToProductListViewModel(app)
        // The list's items are passed as an empty list, matching the new list the back end holds.
        model.initialize(list.listId, list.displayName, ProductListType.CUSTOM, emptyList())
        model.addItem(product)
        awaitValue({ model.uiState.value }) { it.addedAtMillis != null || it.error != null }.error?.let { throw it }
        // The product's variant id, 8002, is expected back as the list's only product.
        assertEquals(listOf("8002"), runBlocking { lists.getProductListById(list.listId) }.products.map { it.variantId })
    }

    @Test
    fun shipNowScreenSendsTheOrderToday() {
        val order = subscribe()
        val model = ShipNowViewModel(app)
        model.initialize(order.id)
        model.shipNow()
        awaitValue({ model.uiState.value }) { it.isSuccess || it.error != null }.error?.let { throw it }
        // Only the date part of scheduledAt is compared with today's date.
        assertEquals(LocalDate.now(), runBlocking { subscriptions.getCustomerOrders() }.single { it.id == order.id }.scheduledAt!!.toLocalDate())
    }

    @Test
    fun frequencyScreenSetsTheNewFrequency() {
        val order = subscribe()
        val model = EditShippingFrequencyViewModel(app)
        model.initialize(order.id)
        model.updateShippingFrequency(WeeklyOrderFrequency.EIGHT_WEEKS)
        awaitValue({ model.uiState.value }) { it.isSuccess || it.error != null }.error?.let { throw it }
        // The EIGHT_WEEKS choice is expected to be stored as an orderFrequency of 8.
        assertEquals(8, runBlocking { subscriptions.getCustomerOrders() }.single().purchases.single().orderFrequency)
    }

    @Test
    fun addressScreenSetsTheNewAddress() {
        val order = subscribe()
        val model = EditAddressViewModel(app)
        model.initialize(order.id, order.addressId)
        model.updateAddress(ShippingAddress("1 Elm St", null, "Provo", "UT", "84601", "US", "Ada", "Lane", null))
        awaitValue({ model.uiState.value }) { it.isSuccess || it.error != null }.error?.let { throw it }
        // Only the city is checked, read from the order's shipping address after the update.
        assertEquals("Provo", runBlocking { subscriptions.getCustomerOrders() }.single().shippingAddress.city)
    }

    @Test
    fun listsOverviewShowsTheCustomersLists() {
        // The list is made before the view model exists, so the load that starts with the model
        // has to find it.
        val created = runBlocking { ProductListsRepositoryImpl(api).createProductList("Evenings", ProductListType.CUSTOM) }
        val model = ProductListsOverviewViewModel(app)
        val state = awaitValue({ model.uiState.value }) { it.isLoaded || it.error != null }
        state.error?.let { throw it }
        // lists is a map of groups, so the values are flattened before searching for the created
        // id.
        assertTrue(state.lists.values.flatten().any { it.listId == created.listId })
    }

    @Test
    fun cancellingTheWholeOrderWithReasonsCancelsIt() {
        val order = subscribe()
        // The order item the unsubscribe action needs is built the way the upcoming-orders screen
        // builds it. The use case runs with zero delay, its flow is collected, and only Value
        // emissions are kept. That needs exactly one response with one upcoming order holding one
        // product; anything else throws from single().
        val item = runBlocking {
            GetUpcomingOrdersUseCase(subscriptions, ShopifyProductRepositoryImpl(EmptyStorefront))
                .run(GetUpcomingOrdersUseCase.DelayRequestValues(kotlin.time.Duration.ZERO)).toList()
                .filterIsInstance<Value<GetUpcomingOrdersUseCase.UpcomingOrdersResponse>>().single().responseValues.upcomingOrders.single().products.single()
        }
        val model = UnsubscribeOrderViewModel(app)
        model.initialize(order.id, order.addressId, order.scheduledAt!!, null, UnsubscribeOrderAction.CancelOrder(item, isDiveAndSaveEnabled = false))
        model.unsubscribe(false, UnsubscribeModalScreen.DISPOSITIONS, AnalyticsAppFlow.NATIVE_SUBSCRIPTIONS_V1, "It's too expensive", "It's over my budget")
        // Polls operationState alone and stops on completion or failure, so a failure is reported
        // by the assertion below rather than by a timeout.
        val state = awaitValue({ model.viewModelState.value.operationState }) { it is OperationState.Completed || it is OperationState.OperationFailedState }
        assertEquals(OperationState.Completed(), state)
        // The back end answers upcoming orders only: the cancelled one is no longer among them.
        assertTrue(runBlocking { subscriptions.getCustomerOrders() }.none { it.id == order.id })
    }

    @Test
    fun aNewQuantityOfAnOrderItemStandsOnTheSubscription() {
        val order = subscribe()
        val model = ManageOrderItemViewModel(app)
        // LoadInitialData is dispatched first, so the model holds the order's purchase, with a
        // null product, before QuantityChanged(3) changes it.
        model.dispatcherViewAction(
            ViewAction.LoadInitialData(PurchaseWithProduct(order.purchases.single(), null), ProductPurchaseOption.SUBSCRIPTION, order.id)
        )
        model.dispatcherViewAction(ViewAction.QuantityChanged(3))
        // as? yields null for any state other than Content, and done rejects null, so the wait
        // continues until a Content state shows quantity 3.
        awaitValue({ (model.uiState.value as? ManageOrderItemUiState.Content)?.purchaseData?.purchase?.quantity }) { it == 3 }
        assertEquals(3, runBlocking { subscriptions.getCustomerOrders() }.single().purchases.single().quantity)
    }

    @Test
    fun anItemRemovedFromAListLeavesTheList() {
        val lists = ProductListsRepositoryImpl(api)
        // The list is created holding one product, which matches the item count of 1 given to
        // ProductListInfoDto below.
        val list = runBlocking { lists.createProductList("Evenings", ProductListType.CUSTOM, listOf(ProductIdentifiers("7002", "8002"))) }
        val model = ProductListDetailViewModel(
            app, ProductListDetailDestination.ProductListDetailDestinationArgs(ProductListInfoDto(list.listId, "Evenings", ProductListType.CUSTOM, 1), null)
        )
        val state = awaitValue({ model.uiState.value }) { it.items.itemList.isNotEmpty() || it.uiError != null }
        state.uiError?.let { throw it }
        // The single loaded item is removed at position 0 of the list.
        model.removeListItem(list.listId, 0, state.items.itemList.single())
        // Polls the back end itself rather than the ui state, making a blocking request each round
        // until the list's products are empty.
        awaitValue({ runBlocking { lists.getProductListById(list.listId) }.products }) { it.isEmpty() }
    }

    @Test
    fun aListOpenedForRenamingKnowsTheNamesItMayNotTake() {
        val lists = ProductListsRepositoryImpl(api)
        val list = runBlocking { lists.createProductList("Evenings", ProductListType.CUSTOM, listOf(ProductIdentifiers("7002", "8002"))) }
        runBlocking { lists.createProductList("Mornings", ProductListType.CUSTOM, emptyList()) }
        val model = ProductListDetailViewModel(
            app, ProductListDetailDestination.ProductListDetailDestinationArgs(ProductListInfoDto(list.listId, "Evenings", ProductListType.CUSTOM, 1), null)
        )
        // Both the opened list's own name and the other list's name are expected; containsAll
        // allows further names.
        val names = awaitValue({ model.uiState.value.existingListNames }) { it.isNotEmpty() }
        assertTrue(names.containsAll(setOf("Evenings", "Mornings")))
    }

    @Test
    fun aProductBoughtOnceFromItsDetailJoinsTheOrder() {
        val order = subscribe()
        val model = ProductDetailViewModel(app)
        // A one-time purchase of product 7002 with variant 8002 against the queued order; the wait
        // ends on Success or Error, and an Error's throwable is rethrown as the failure.
        model.dispatcherViewAction(ProductDetailAction.PurchaseProduct(ProductDetail("7002", "8002"), order, ProductPurchaseOption.ONE_TIME))
        val state = awaitValue({ model.uiState.value }) { it is ProductDetailUiState.Success || it is ProductDetailUiState.Error }
        (state as? ProductDetailUiState.Error)?.let { throw it.throwable }
        // The order is found by id, and any of its purchases may carry the bought variant.
        assertTrue(runBlocking { subscriptions.getCustomerOrders() }.single { it.id == order.id }.purchases.any { it.shopifyVariantId == "8002" })
    }
}
