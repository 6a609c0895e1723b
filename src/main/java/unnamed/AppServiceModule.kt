/*
 * Builds a Koin module that registers one shared HttpClient and a set of singleton services.
 * createApiModule captures mobileApiData and userManager, and only createRestClient uses them.
 * Every other definition is a top-level provider function that resolves what it needs from the
 * scope. Most providers ask the shared client to create an implementation of an interface, three
 * wrap a value resolved from the scope, and one returns a fixed object.
 */
package unnamed

import com.daldevio.base.entities.MobileApiData
import com.daldevio.base.utility.UserManager
import org.koin.core.module.Module
import unnamed.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.module

/**
 * The two get() calls resolve RetrofitClientProvider's remaining constructor arguments from the
 * scope, with their types inferred from that constructor. If either has no definition loaded, Koin
 * throws when the client is first built.
 */
private fun Scope.createRestClient(mobileApiData: MobileApiData, userManager: UserManager): HttpClient =
    RetrofitClientProvider(
        mobileApiData,
        userManager,
        get(),
        get()
    )



/**
 * Every provider takes (Scope, ParametersHolder), so a reference to it can be passed as a
 * definition in declareApiModules.
 */
public fun provideBackendService(scope: Scope, parameterHolder: ParametersHolder): BackendService =
    scope.get<HttpClient>().create(BackendService::class.java)

/**
 * This wraps whatever the scope resolves for WeatherServiceImpl's constructor parameter, with the
 * type inferred from that constructor. The DeviceApi and HomeService providers follow the same
 * pattern.
 */
public fun provideWeatherService(scope: Scope, parameterHolder: ParametersHolder): WeatherService =
    WeatherServiceImpl(scope.get())

public fun provideDeviceApi(scope: Scope, parameterHolder: ParametersHolder): DeviceApi =
    DeviceSetupRemoteSource(scope.get())

public fun provideContentService(scope: Scope, parameterHolder: ParametersHolder): ContentService =
    scope.get<HttpClient>().create(ContentService::class.java)

public fun provideAccountApi(scope: Scope, parameterHolder: ParametersHolder): AccountApi =
    scope.get<HttpClient>().create(AccountApi::class.java)

public fun provideHomeService(scope: Scope, parameterHolder: ParametersHolder): HomeService =
    HomeServiceImpl(scope.get())

public fun provideSettingsService(scope: Scope, parameterHolder: ParametersHolder): SettingsService =
    scope.get<HttpClient>().create(SettingsService::class.java)

public fun provideDeviceControlApi(scope: Scope, parameterHolder: ParametersHolder): DeviceControlApi =
    scope.get<HttpClient>().create(DeviceControlApi::class.java)

fun provideScheduleApi(scope: Scope, parameterHolder: ParametersHolder): ScheduleApi =
    scope.get<HttpClient>().create(ScheduleApi::class.java)

public fun provideCarDiffuserApi(scope: Scope, parameterHolder: ParametersHolder): CarDiffuserApi =
    scope.get<HttpClient>().create(CarDiffuserApi::class.java)

public fun provideAlexaApi(scope: Scope, parameterHolder: ParametersHolder): AlexaApi =
    scope.get<HttpClient>().create(AlexaApi::class.java)

public fun provideStatusChecker(scope: Scope, parameterHolder: ParametersHolder): StatusChecker =
    scope.get<HttpClient>().create(StatusChecker::class.java)

public fun provideDeviceInfoService(scope: Scope, parameterHolder: ParametersHolder): DeviceInfoService =
    scope.get<HttpClient>().create(DeviceInfoService::class.java)

public fun provideJsonApi(scope: Scope, parameterHolder: ParametersHolder): JsonApi =
    scope.get<HttpClient>().create(JsonApi::class.java)

/**
 * This returns the DefaultApiProvider object itself, so every resolution yields that one instance.
 */
public fun provideApiProvider(scope: Scope, parameterHolder: ParametersHolder): ApiProvider = DefaultApiProvider

fun createApiModule(mobileApiData: MobileApiData, userManager: UserManager): Module = module {
    declareApiModules(mobileApiData, userManager)
}

private fun Module.declareApiModules(mobileApiData: MobileApiData, userManager: UserManager) {
    // As a single, this one client is shared by all create-based services. Koin builds it lazily,
    // on the first request that needs it.
    single<HttpClient> { createRestClient(mobileApiData, userManager) }
    single(definition = ::provideBackendService)
    single(definition = ::provideWeatherService)
    single(definition = ::provideDeviceApi)
    single(definition = ::provideContentService)
    single(definition = ::provideAccountApi)
    single(definition = ::provideHomeService)
    single(definition = ::provideSettingsService)
    single(definition = ::provideDeviceControlApi)
    single(definition = ::provideScheduleApi)
    single(definition = ::provideCarDiffuserApi)
    single(definition = ::provideAlexaApi)
    single(definition = ::provideStatusChecker)
    single(definition = ::provideDeviceInfoService)
    single(definition = ::provideJsonApi)
    single(definition = ::provideApiProvider)
}
