/*
 * Builds a Koin module where every definition is a single. Nothing is created when the module is
 * built: the config, the client and each service are made on first request and then shared. Every
 * service definition resolves that one HttpClient and calls createService with its interface
 * class, so each service is registered under its interface type.
 */
package unnamed

import com.daldevio.base.entities.MobileApiData
import com.daldevio.base.utility.UserManager
import com.daldevio.rest.apiprovider.ApiProvider
import com.daldevio.rest.apiprovider.DefaultApiProvider
import com.daldevio.rest.client.HttpClient
import com.daldevio.rest.client.MobileApiHttpClientConfig
import com.daldevio.rest.client.RetrofitClient
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The REST layer: one RetrofitClient for mobileApiData's base URL, every Retrofit service made by
 * it, and the ApiProvider that hands them out. The signed-in user reaches the client through the
 * UserSessionManager and AwsUserManager singles, so userManager is not read here.
 */
@Suppress("UNUSED_PARAMETER")
fun networkModule(mobileApiData: MobileApiData, userManager: UserManager): Module = module {
    // Registered under HttpClientConfig so RetrofitClient's get() finds it by that type.
    // mobileApiData is captured when networkModule is called.
    single<HttpClientConfig> { MobileApiHttpClientConfig(mobileApiData) }
    // Koin resolves the three get() calls by RetrofitClient's parameter types when the client is
    // first requested. A type with no definition makes that resolution throw.
    single<HttpClient> { RetrofitClient(get(), get(), get()) }
    // With no explicit type, Koin keys this single by the type createService returns, here
    // AuthService. The same holds for each line below.
    single { get<HttpClient>().createService(AuthService::class.java) }
    single { get<HttpClient>().createService(UserService::class.java) }
    single { get<HttpClient>().createService(ReferFriendService::class.java) }
    single { get<HttpClient>().createService(SubscriptionsService::class.java) }
    single { get<HttpClient>().createService(UserSubsystemService::class.java) }
    single { get<HttpClient>().createService(SchedulesService::class.java) }
    single { get<HttpClient>().createService(OnboardingService::class.java) }
    single { get<HttpClient>().createService(ProductListsService::class.java) }
    single { get<HttpClient>().createService(FragranceService::class.java) }
    single { get<HttpClient>().createService(DeviceDataService::class.java) }
    single { get<HttpClient>().createService(DeviceControlService::class.java) }
    single { get<HttpClient>().createService(DeviceSetupService::class.java) }
    single { get<HttpClient>().createService(CarDiffuserSetUpService::class.java) }
    single { get<HttpClient>().createService(GeofenceService::class.java) }
    single { get<HttpClient>().createService(GettingStartedWithPuraService::class.java) }
    single { get<HttpClient>().createService(RoomProfileService::class.java) }
    single { get<HttpClient>().createService(SmartHomeService::class.java) }
    single { get<HttpClient>().createService(JsonApi::class.java) }
    // DefaultApiProvider is an object, so the same instance is returned either way. It is
    // registered under the ApiProvider interface, so consumers must ask for that type.
    single<ApiProvider> { DefaultApiProvider }
}
