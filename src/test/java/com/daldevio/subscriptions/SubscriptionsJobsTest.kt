package com.daldevio.subscriptions

import android.app.Application
import com.daldevio.aws.auth.AwsAuthManager
import com.daldevio.aws.user.AwsUserManager
import com.daldevio.base.entities.MobileApiData
import com.daldevio.base.utility.DefaultDispatcherProvider
import com.daldevio.base.utility.DispatcherProvider
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.base.utility.UserManager
import com.daldevio.base.utility.Value
import com.daldevio.datasources.entity.productlists.ProductIdentifiers
import com.daldevio.datasources.entity.productlists.ProductListType
import com.daldevio.datasources.entity.subscriptions.Order
import com.daldevio.datasources.entity.subscriptions.ShippingAddress
import com.daldevio.datasources.entity.subscriptions.WeeklyOrderFrequency
import com.daldevio.datasources.repositories.impl.ProductListsRepositoryImpl
import com.daldevio.datasources.repositories.impl.ShopifyProductRepositoryImpl
import com.daldevio.datasources.repositories.impl.SubscriptionRepositoryImpl
import com.daldevio.rest.apiprovider.ApiProvider
import com.daldevio.rest.services.shopify.ShopifyProductService
import com.daldevio.rest.services.subscriptions.CreateSubscriptionRequestEntity
import com.daldevio.subscriptions.editaddress.UpdateShippingAddressUseCase
import com.daldevio.subscriptions.editpaymentinfo.SendEditPaymentInfoEmailUseCase
import com.daldevio.subscriptions.enterpromocode.ApplyPromoCodeUseCase
import com.daldevio.subscriptions.lists.createlist.CreateProductListUseCase
import com.daldevio.subscriptions.lists.productlistdetail.AddItemToProductListUseCase
import com.daldevio.subscriptions.lists.productlistdetail.GetProductListByIdUseCase
import com.daldevio.subscriptions.lists.productlistdetail.renamelist.RenameProductListUseCase
import com.daldevio.subscriptions.orderitem.UpdateSubscriptionQueueStatusUseCase
import com.daldevio.subscriptions.rescheduleorder.UpdateShippingDateUseCase
import com.daldevio.subscriptions.shipnow.ShipNowUseCase
import com.daldevio.subscriptions.subscriptionfrequency.UpdateShippingFrequencyUseCase
import com.daldevio.subscriptions.unsubscribe.CancelSubscriptionsUseCase
import com.daldevio.subscriptions.upcomingorders.GetUpcomingOrdersUseCase
import java.time.LocalDate
import java.util.UUID
import kotlin.time.Duration
import kotlinx.coroutines.flow.toList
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
import standin.AccountStore
import standin.server.StandInServer
import unnamed.networkModule

/** The subscriptions jobs through their use cases and the app's repositories, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SubscriptionsJobsTest {

    /** The storefront holds no products here: every product lookup finds nothing. */
    private object EmptyStorefront : ShopifyProductService {
        override suspend fun lookupProductVariantIdBySku(sku: String) = null
        override suspend fun fetchProductVariantBySku(sku: String) = null
        override suspend fun fetchProductVariantsByIds(ids: List<String>) = emptyList<com.shopify.buy3.Storefront.ProductVariant>()
        override suspend fun createCart(lineItems: List<unnamed.CartLineInput>) = error("not used")
        override suspend fun getCustomerAccessToken(email: String) = error("not used")
        override suspend fun loadOrderHistory(pageSize: Int, accessToken: String, cursor: String?) = error("not used")
    }

    private lateinit var api: ApiProvider
    private lateinit var subscriptions: SubscriptionRepositoryImpl
    private lateinit var shopify: ShopifyProductRepositoryImpl

    @Before
    fun setUp() = runBlocking {
        val baseUrl = StandInServer.start()
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(
                module {
                    single(named("appId")) { "test-app" }
                    single<DispatcherProvider> { DefaultDispatcherProvider() }
                },
                Com_daldevio_aws_di_AwsKoinModule,
                getCom_daldevio_usersession_di_UserSessionKoinModule(),
                networkModule(MobileApiData(4, baseUrl, baseUrl), UserManager),
            )
        }
        val email = "subs-${UUID.randomUUID()}@example.com"
        AccountStore.signUp(email, "Secret-123")
        AccountStore.confirmSignUp(email, AccountStore.codeSentTo(email)!!)
        KoinPlatform.getKoin().get<AwsAuthManager>().signIn(email, "Secret-123")
        api = KoinPlatform.getKoin().get()
        shopify = ShopifyProductRepositoryImpl(EmptyStorefront)
        subscriptions = SubscriptionRepositoryImpl(api, shopify)
    }

    @After
    fun tearDown() {
        runBlocking { KoinPlatform.getKoin().get<AwsUserManager>().signOut() }
        stopKoin()
    }

    companion object {
        /** One server for the class: the REST client keeps the first base URL it is given. */
        @JvmStatic
        @AfterClass
        fun stopServer() = StandInServer.stop()
    }

    private suspend fun <T : UseCase.RequestValues, K : UseCase.ResponseValues> FlowUseCase<T, K>.value(request: T): K =
        run(request).toList().onEach { if (it is Fail<K>) throw it.throwable }.filterIsInstance<Value<K>>().single().responseValues

    /** A lavender subscription at address 11, due in ten days; answers its queued order. */
    private suspend fun subscribe(): Order {
        api.subscriptionsService.createSubscription(
            CreateSubscriptionRequestEntity(8001, 7001, LocalDate.now().plusDays(10).toString(), "week", 1, 11, 4, 4)
        )
        return subscriptions.getCustomerOrders().single()
    }

    @Test
    fun upcomingOrdersListTheQueuedOrderWithItsPurchase() = runBlocking {
        val order = subscribe()
        val response = GetUpcomingOrdersUseCase(subscriptions, shopify).value(GetUpcomingOrdersUseCase.DelayRequestValues(Duration.ZERO))
        val selection = response.upcomingOrders.single()
        assertEquals(order.id, selection.order.id)
        assertEquals(listOf("8001"), selection.products.map { it.purchase.shopifyVariantId })
    }

    @Test
    fun rescheduledOrderShowsTheNewDate() = runBlocking {
        val order = subscribe()
        val newDate = LocalDate.now().plusDays(20)
        UpdateShippingDateUseCase(subscriptions)
            .value(UpdateShippingDateUseCase.UpdateShippingDateRequest(order.id, order.scheduledAt!!, newDate))
        assertEquals(newDate, subscriptions.getCustomerOrders().single().scheduledAt!!.toLocalDate())
    }

    @Test
    fun shipNowSendsTheOrderAndQueuesTheNextOne() = runBlocking {
        val order = subscribe()
        ShipNowUseCase(subscriptions).value(ShipNowUseCase.ShipNowRequest(order.id))
        val orders = subscriptions.getCustomerOrders()
        assertEquals(LocalDate.now(), orders.single { it.id == order.id }.scheduledAt!!.toLocalDate())
        assertEquals(LocalDate.now().plusWeeks(4), orders.single { it.id != order.id }.scheduledAt!!.toLocalDate())
    }

    @Test
    fun newShippingFrequencyStandsOnTheOrder() = runBlocking {
        val order = subscribe()
        UpdateShippingFrequencyUseCase(subscriptions)
            .value(UpdateShippingFrequencyUseCase.UpdateFrequencyRequest(WeeklyOrderFrequency.EIGHT_WEEKS, order.id))
        assertEquals(8, subscriptions.getCustomerOrders().single().purchases.single().orderFrequency)
    }

    @Test
    fun appliedPromoCodeStandsOnTheOrder() = runBlocking {
        val order = subscribe()
        ApplyPromoCodeUseCase(subscriptions).value(ApplyPromoCodeUseCase.Request2("welcome10", order.addressId))
        assertEquals(listOf("WELCOME10"), subscriptions.getCustomerOrders().single().discountCodes.map { it.code })
    }

    @Test
    fun unsubscribingEmptiesTheQueue() = runBlocking {
        val order = subscribe()
        val id = order.purchases.single().id
        val response = CancelSubscriptionsUseCase(subscriptions).value(CancelSubscriptionsUseCase.CancelRequest(listOf(id)))
        assertEquals(listOf(id), response.unsubscribed)
        assertTrue(subscriptions.getCustomerOrders().isEmpty())
    }

    @Test
    fun queueSwitchedOnForAnOrderItem() = runBlocking {
        val purchase = subscribe().purchases.single()
        val response = UpdateSubscriptionQueueStatusUseCase(subscriptions)
            .value(UpdateSubscriptionQueueStatusUseCase.QueueStatusRequest(purchase.id, true))
        assertTrue(response.success)
        assertTrue(subscriptions.getCustomerOrders().single().purchases.single().autoSwapEnabled)
    }

    @Test
    fun newShippingAddressStandsOnTheOrder() = runBlocking {
        val order = subscribe()
        val address = ShippingAddress("1 Elm St", null, "Provo", "UT", "84601", "US", "Ada", "Lane", null)
        UpdateShippingAddressUseCase(subscriptions)
            .value(UpdateShippingAddressUseCase.UpdateShippingAddressRequest(order.addressId, address))
        assertEquals("Provo", subscriptions.getCustomerOrders().single().shippingAddress.city)
    }

    @Test
    fun paymentInfoLinkIsSentForTheOrdersAddressOnly() = runBlocking {
        val order = subscribe()
        val useCase = SendEditPaymentInfoEmailUseCase(subscriptions)
        useCase.value(SendEditPaymentInfoEmailUseCase.EditPaymentInfoEmailRequest(order.addressId))
        val unknown = useCase.run(SendEditPaymentInfoEmailUseCase.EditPaymentInfoEmailRequest("999")).toList()
        assertTrue(unknown.last() is Fail)
    }

    @Test
    fun listsAreCreatedRenamedAndFilled() = runBlocking {
        val lists = ProductListsRepositoryImpl(api)
        val created = CreateProductListUseCase(lists).value(CreateProductListUseCase.CreateListRequestValues("Evenings")).productList
        val renamed = RenameProductListUseCase(lists).value(RenameProductListUseCase.RenameRequest(created.listId, "Late evenings"))
        assertEquals("Late evenings", renamed.updatedList.displayName)
        // Adding with no list id makes a new list holding the item.
        val filled = AddItemToProductListUseCase(lists).value(
            AddItemToProductListUseCase.RequestValues(null, "Mornings", ProductListType.CUSTOM, ProductIdentifiers("7002", "8002"))
        ).productListDetail
        val detail = GetProductListByIdUseCase(lists).value(GetProductListByIdUseCase.RequestValues(filled.listId)).productListDetail
        assertEquals("Mornings", detail.displayName)
        assertEquals(listOf("8002"), detail.products.map { it.variantId })
    }
}
