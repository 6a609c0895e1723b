package com.daldevio.android.marketplace.common

import android.app.Application
import com.daldevio.aws.user.AwsUserManager
import com.daldevio.base.entities.MobileApiData
import com.daldevio.base.utility.UserManager
import com.daldevio.datasources.entity.CreateEmailAccountAuthData
import com.daldevio.datasources.entity.CreateEmailAccountData
import com.daldevio.datasources.entity.auth.AuthEvent
import com.daldevio.datasources.entity.auth.ConfirmEmailResult
import com.daldevio.datasources.entity.auth.VerifyEmailAccountResult
import com.daldevio.datasources.repositories.AuthRepository
import com.daldevio.datasources.repositories.ECommerceRepository
import com.daldevio.datasources.repositories.impl.AuthRepositoryImpl
import com.daldevio.datasources.repositories.impl.ECommerceRepositoryImpl
import com.daldevio.datasources.usecase.GetShopAndDeliveriesUrlUseCase
import com.daldevio.usersession.UserSessionScope
import com.google.firebase.FirebaseApp
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module
import org.koin.ksp.generated.Com_daldevio_aws_di_AwsKoinModule
import org.koin.ksp.generated.Com_daldevio_base_di_BaseKoinModule
import org.koin.ksp.generated.com_daldevio_websocket_di_WebSocketKoinModule
import org.koin.ksp.generated.getCom_daldevio_usersession_di_UserSessionKoinModule
import org.koin.mp.KoinPlatform
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.AccountStore
import standin.server.StandInServer
import unnamed.networkModule

/** The Shop and Deliveries tabs get the signed-in user's shop links from the stand-in back end and load them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShopTabJobTest {

    @Before
    fun setUp() {
        val baseUrl = StandInServer.start()
        val app = RuntimeEnvironment.getApplication()
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        startKoin {
            androidContext(app)
            modules(
                module { single(named("appId")) { "test-app" } },
                Com_daldevio_base_di_BaseKoinModule,
                Com_daldevio_aws_di_AwsKoinModule,
                getCom_daldevio_usersession_di_UserSessionKoinModule(),
                com_daldevio_websocket_di_WebSocketKoinModule,
                networkModule(MobileApiData(4, baseUrl, baseUrl), UserManager),
                // As the generated DataSourcesKoinModule declares them.
                module {
                    single { AuthRepositoryImpl(get(), get(), get(), get()) } bind AuthRepository::class
                    single { ECommerceRepositoryImpl(get()) } bind ECommerceRepository::class
                    factory { GetShopAndDeliveriesUrlUseCase(get(), get()) }
                },
            )
        }
    }

    @After
    fun tearDown() {
        if (!UserSessionScope.isClosed()) UserSessionScope.closeScope()
        runBlocking { KoinPlatform.getKoin().get<AwsUserManager>().signOut() }
        stopKoin()
    }

    companion object {
        @JvmStatic
        @AfterClass
        fun stopServer() = StandInServer.stop()
    }

    @Test
    fun shopAndDeliveriesTabsLoadTheUsersShopLinks() {
        val auth = KoinPlatform.getKoin().get<AuthRepository>()
        val email = "shop-${UUID.randomUUID()}@example.com"
        runBlocking {
            val check = auth.verifyEmailAccount(email) as VerifyEmailAccountResult.EmailConfirmationNeeded
            val code = AccountStore.codeSentTo(email)!!
            auth.confirmEmail(email, check.sessionId, code) as ConfirmEmailResult.CreateUser
            auth.createEmailUser(CreateEmailAccountData(CreateEmailAccountAuthData(check.sessionId, code), email, "Secret-123", "Ada", "Lovelace"))
            auth.signIn(email, "Secret-123") as AuthEvent.LoginSuccessful
        }

        val viewModel = MarketplaceViewModel(RuntimeEnvironment.getApplication())
        viewModel.reloadUrls()

        val end = System.currentTimeMillis() + 15_000
        while (viewModel.shopWebViewUiState.value !is WebViewUiState.LoadUrl) {
            check(System.currentTimeMillis() < end) { "timed out; shop tab ${viewModel.shopWebViewUiState.value}" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        val shop = (viewModel.shopWebViewUiState.value as WebViewUiState.LoadUrl).url()
        val deliveries = (viewModel.deliveriesWebViewUiState.value as WebViewUiState.LoadUrl).url()
        assertTrue(shop, shop.endsWith("shop/marketplace"))
        assertTrue(deliveries, deliveries.endsWith("shop/deliveries"))
    }
}
