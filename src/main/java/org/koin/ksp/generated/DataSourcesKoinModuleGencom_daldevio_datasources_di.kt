/*
 * Wires the data layer into Koin: app-wide services, per-session repositories for devices,
 * geofencing, fragrances and commerce, and the use cases built on them. App-wide objects are lazy
 * singletons in the root scope, and every use case is a factory that builds a new object on each
 * request. Per-session repositories live in a scope declared with the "userSession" qualifier.
 * Most use-case factories reach those repositories through the scope whose id is "userSessionId",
 * so that scope must exist before they are resolved. Scoped repositories get shared services such
 * as ApiProvider from the root.
 */
package org.koin.ksp.generated

import android.content.Context

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.daldevio.aws.auth.AwsAuthManager
import com.daldevio.aws.user.AwsUserManager
import com.daldevio.base.logging.Loggable
import com.daldevio.base.network.NetworkStateObserver
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.Preferences
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.di.DataSourcesKoinModule
import com.daldevio.datasources.geofencing.AddGeofenceUseCase
import com.daldevio.datasources.geofencing.ChangeGeofencingStateUseCase
import com.daldevio.datasources.geofencing.GeofencingManagerImpl
import com.daldevio.datasources.geofencing.GeofencingRepositoryImpl
import com.daldevio.datasources.geofencing.NotifyGeofencingActionUseCase
import com.daldevio.datasources.geofencing.RemoveGeofenceUseCase
import com.daldevio.datasources.location.LocationManager
import com.daldevio.datasources.location.LocationManagerImpl
import com.daldevio.datasources.mediator.CarDataMediatorImpl
import com.daldevio.datasources.repositories.AlexaRepository
import com.daldevio.datasources.repositories.AuthRepository
import com.daldevio.datasources.repositories.CarDiffuserRepository
import com.daldevio.datasources.repositories.DeviceControlRepository
import com.daldevio.datasources.repositories.DeviceOnboardingRepository
import com.daldevio.datasources.repositories.DeviceSchedulesRepository
import com.daldevio.datasources.repositories.DeviceSetupRepository
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.datasources.repositories.DiscoverRepository
import com.daldevio.datasources.repositories.ECommerceRepository
import com.daldevio.datasources.repositories.FragranceRepository
import com.daldevio.datasources.repositories.GettingStartedWithPuraRepository
import com.daldevio.datasources.repositories.NotificationsRepository
import com.daldevio.datasources.repositories.ProductListsRepository
import com.daldevio.datasources.repositories.RoomNamesRepository
import com.daldevio.datasources.repositories.RoomProfilesRepository
import com.daldevio.datasources.repositories.ShopifyProductRepository
import com.daldevio.datasources.repositories.SubscriptionRepository
import com.daldevio.datasources.repositories.UserRepository
import com.daldevio.datasources.repositories.impl.AlexaSkillRepositoryImpl
import com.daldevio.datasources.repositories.impl.AuthRepositoryImpl
import com.daldevio.datasources.repositories.impl.CarDiffuserRepositoryImpl
import com.daldevio.datasources.repositories.impl.DeviceControlRepositoryImpl
import com.daldevio.datasources.repositories.impl.DeviceOnboardingRepositoryImpl
import com.daldevio.datasources.repositories.impl.DeviceSchedulesRepositoryImpl
import com.daldevio.datasources.repositories.impl.DeviceSetupRepositoryImpl
import com.daldevio.datasources.repositories.impl.DeviceStateRepositoryImpl
import com.daldevio.datasources.repositories.impl.DiscoverRepositoryImpl
import com.daldevio.datasources.repositories.impl.ECommerceRepositoryImpl
import com.daldevio.datasources.repositories.impl.FragranceRepositoryImpl
import com.daldevio.datasources.repositories.impl.GettingStartedWithPuraRepositoryImpl
import com.daldevio.datasources.repositories.impl.NotificationsRepositoryImpl
import com.daldevio.datasources.repositories.impl.ProductListsRepositoryImpl
import com.daldevio.datasources.repositories.impl.RoomNamesRepositoryImpl
import com.daldevio.datasources.repositories.impl.RoomProfilesRepositoryImpl
import com.daldevio.datasources.repositories.impl.ShopifyProductRepositoryImpl
import com.daldevio.datasources.repositories.impl.SubscriptionRepositoryImpl
import com.daldevio.datasources.repositories.impl.UserRepositoryImpl
import com.daldevio.datasources.usecase.ChangeDiffuserNameUseCase
import com.daldevio.datasources.usecase.ChangeDiffusionModeUseCase
import com.daldevio.datasources.usecase.ClearDiffusersDataUseCase
import com.daldevio.datasources.usecase.ConfirmForgotPasswordUseCase
import com.daldevio.datasources.usecase.CreateShopifyCartUseCase
import com.daldevio.datasources.usecase.CreateSubscriptionUseCase
import com.daldevio.datasources.usecase.DeleteDiffuserLocationUseCase
import com.daldevio.datasources.usecase.DetectFragranceInsertedUseCase
import com.daldevio.datasources.usecase.DetectNewSmartVialsUseCase
import com.daldevio.datasources.usecase.ForgotPasswordUseCase
import com.daldevio.datasources.usecase.GetAllFragrancesUseCase
import com.daldevio.datasources.usecase.GetAuthenticatedUrlsUseCase
import com.daldevio.datasources.usecase.GetCarDiffuserFragranceDetailsUseCase
import com.daldevio.datasources.usecase.GetCarDiffuserOTAConfigUseCase
import com.daldevio.datasources.usecase.GetCustomerValuesUseCase
import com.daldevio.datasources.usecase.GetFragrancePercentageRemainingUseCase
import com.daldevio.datasources.usecase.GetFragranceRecommendationsUseCase
import com.daldevio.datasources.usecase.GetGettingStartedWithPuraUseCase
import com.daldevio.datasources.usecase.GetHomeFragranceUseCase
import com.daldevio.datasources.usecase.GetProductVariantIdBySkuUseCase
import com.daldevio.datasources.usecase.GetRoomNamesUseCase
import com.daldevio.datasources.usecase.GetRoomProfilesDataUseCase
import com.daldevio.datasources.usecase.GetShopAndDeliveriesUrlUseCase
import com.daldevio.datasources.usecase.GetShopifyCustomerAccessTokenUseCase
import com.daldevio.datasources.usecase.GetShopifyOrderHistoryUseCase
import com.daldevio.datasources.usecase.GetShopifyProductDataBySkuUseCase
import com.daldevio.datasources.usecase.ObserveCarDiffuserUseCase
import com.daldevio.datasources.usecase.ObserveDeviceUseCase
import com.daldevio.datasources.usecase.ObserveDiffuserFetchAndConnectionStatusUseCase
import com.daldevio.datasources.usecase.ObserveDiffuserUpdateUseCase
import com.daldevio.datasources.usecase.ObserveDiffuserUseCase
import com.daldevio.datasources.usecase.ObserveMiniDiffuserCompanionListDataUseCase
import com.daldevio.datasources.usecase.ObserveNetworkStateUseCase
import com.daldevio.datasources.usecase.ObserveUpdateUseCase
import com.daldevio.datasources.usecase.ObserveUserSessionStateUseCase
import com.daldevio.datasources.usecase.OnboardCarDiffuserUseCase
import com.daldevio.datasources.usecase.OneTimePurchaseFragranceUseCase
import com.daldevio.datasources.usecase.PostRoomProfilesDataUseCase
import com.daldevio.datasources.usecase.PostRoomProfilesExperimentUseCase
import com.daldevio.datasources.usecase.RemoveAllGeofencesUseCase
import com.daldevio.datasources.usecase.RemoveFragranceUseCase
import com.daldevio.datasources.usecase.RemoveOneTimePurchaseUseCase
import com.daldevio.datasources.usecase.SaveFragranceUseCase
import com.daldevio.datasources.usecase.SaveRoomUseCase
import com.daldevio.datasources.usecase.SearchProductsUseCase
import com.daldevio.datasources.usecase.SignOutUseCase
import com.daldevio.datasources.usecase.TuneAmbientLightWifiUseCase
import com.daldevio.datasources.usecase.TuneBayIntensityWifiUseCase
import com.daldevio.datasources.usecase.TuneDefaultActiveBayWifiUseCase
import com.daldevio.datasources.usecase.TuneLightColorWifiUseCase
import com.daldevio.datasources.usecase.TuneTimerWifiUseCase
import com.daldevio.datasources.usecase.UnclaimDeviceUseCase
import com.daldevio.datasources.usecase.UpdateLightSettingsUseCase
import com.daldevio.datasources.usecase.UpdateSubscriptionUseCase
import com.daldevio.datasources.utility.IdProvider
import com.daldevio.rest.apiprovider.ApiProvider
import com.daldevio.rest.services.shopify.ShopifyProductService
import com.daldevio.usersession.UserSessionManager
import com.daldevio.websocket.service.WebSocketManager

import unnamed.CarDataMediator
import unnamed.JsonApi
import unnamed.GeofencingManager
import unnamed.GeofencingRepository

import org.koin.core.module.Module
import org.koin.core.qualifier.StringQualifier
import org.koin.dsl.bind
import org.koin.dsl.binds
import org.koin.dsl.module

/**
 * This is a getter, not a stored value. Every read runs the block again and yields a new Module
 * holding a new DataSourcesKoinModule, and nothing is cached between reads.
 */
public val com_daldevio_datasources_di_DataSourcesKoinModule: Module get() = module {
	// Built once per module build and captured by the definition below. Its method runs only when
	// ShopifyProductService is first requested, not while the module is being declared.
	val moduleInstance = DataSourcesKoinModule()
	// Lazy singleton. get() supplies the argument of shopifyProductService with whatever type that
	// parameter declares. The infix bind makes the instance findable as ShopifyProductService,
	// which ShopifyProductRepositoryImpl in the session scope asks for.
	single { moduleInstance.shopifyProductService(get()) } bind(ShopifyProductService::class)
	// createdAtStart=false keeps this singleton lazy. The first request for GeofencingManager
	// builds it and pulls in the LocationManager singleton, and later requests reuse that one
	// instance for the life of the Koin application.
	single(createdAtStart=false)
	{
		// get<Context>() resolves only if the Koin application has an Android Context registered.
		// Because the definition is lazy, a missing Context shows up at the first geofencing
		// request, not at startup.
		GeofencingManagerImpl(appContext = get<Context>(), locationManager = get<LocationManager>())
	}.bind(GeofencingManager::class)
	// One LocationManager is shared by GeofencingManagerImpl, GeofencingRepositoryImpl and the two
	// geofencing use cases that take it, across all sessions.
	single(createdAtStart=false)
	{
		LocationManagerImpl(context = get<Context>())
	}.bind(LocationManager::class)
	// Root-scope singleton, so authentication resolves with no session scope open.
	// ForgotPasswordUseCase and ConfirmForgotPasswordUseCase depend only on this.
	single(createdAtStart=false)
	{
		AuthRepositoryImpl(awsAuthManager = get<AwsAuthManager>(),
		                awsUserManager = get<AwsUserManager>(),
		                apiProvider = get<ApiProvider>(),
		                resourceProvider = get<ResourceProvider>())
	}.bind(AuthRepository::class)
	// Also root-scoped. The two URL use cases pair it with AwsUserManager instead of a session
	// repository.
	single(createdAtStart=false)
	{
		ECommerceRepositoryImpl(apiProvider = get<ApiProvider>())
	}.bind(ECommerceRepository::class)
	// From here on each factory builds a new use case per request, and qualifier=null leaves them
	// unqualified, so they are found by class. The extra bind also registers each under a shared
	// interface. Many definitions share FlowUseCase, so asking for that interface alone does not
	// pick out a particular use case.
	factory(qualifier=null)
	{
		// getScope("userSessionId") looks up an already created scope by that id and throws if
		// none exists. This factory therefore fails until the session scope is open. The
		// repository it returns is that scope's shared instance, while LocationManager comes from
		// the root.
		AddGeofenceUseCase(geofencingRepository = getScope("userSessionId").get<GeofencingRepository>(), locationManager = get<LocationManager>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		// Both lookups hit the same session scope. GeofencingRepositoryImpl already holds that
		// session's DeviceStateRepository, so this use case and the geofencing repository see one
		// device state.
		ChangeGeofencingStateUseCase(deviceStateRepository = getScope("userSessionId").get<DeviceStateRepository>(),
		                geofencingRepository = getScope("userSessionId").get<GeofencingRepository>(),
		                locationManager = get<LocationManager>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		NotifyGeofencingActionUseCase(geofencingRepository = getScope("userSessionId").get<GeofencingRepository>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		RemoveGeofenceUseCase(geofencingRepository = getScope("userSessionId").get<GeofencingRepository>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		com.daldevio.datasources.usecase.ChangeDiffuserNameUseCase(repository = getScope("userSessionId").get<RoomProfilesRepository>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		com.daldevio.datasources.usecase.ChangeDiffusionModeUseCase(deviceControlRepository = getScope("userSessionId").get<DeviceControlRepository>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		// Bound to UseCase rather than FlowUseCase, as are the two Detect use cases below. It
		// still needs the session scope to build.
		com.daldevio.datasources.usecase.ClearDiffusersDataUseCase(deviceStateRepository = getScope("userSessionId").get<DeviceStateRepository>())
	}.bind(UseCase::class)
	factory(qualifier=null)
	{
		com.daldevio.datasources.usecase.ConfirmForgotPasswordUseCase(authRepository = get<AuthRepository>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		CreateShopifyCartUseCase(repository = getScope("userSessionId").get<ShopifyProductRepository>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		CreateSubscriptionUseCase(repository = getScope("userSessionId").get<SubscriptionRepository>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		DeleteDiffuserLocationUseCase(deviceStateRepository = getScope("userSessionId").get<DeviceStateRepository>(),
		                geofencingRepository = getScope("userSessionId").get<GeofencingRepository>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		// Takes no dependencies, so this and DetectNewSmartVialsUseCase resolve even when no
		// session scope exists.
		DetectFragranceInsertedUseCase()
	}.bind(UseCase::class)
	factory(qualifier=null)
	{
		DetectNewSmartVialsUseCase()
	}.bind(UseCase::class)
	factory(qualifier=null)
	{
		ForgotPasswordUseCase(authRepository = get<AuthRepository>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		GetAllFragrancesUseCase(fragranceRepository = getScope("userSessionId").get<FragranceRepository>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		// Built only from root-scope singletons, so it needs no session scope.
		// GetShopAndDeliveriesUrlUseCase below has the same inputs.
		GetAuthenticatedUrlsUseCase(awsUserManager = get<AwsUserManager>(), eCommerceRepository = get<ECommerceRepository>())
	}.bind(FlowUseCase::class)
	// binds registers the result under both FlowUseCase and Loggable. It is still a factory, so
	// every lookup under either type gets a fresh object.
	factory(qualifier=null)
	{
		GetCarDiffuserFragranceDetailsUseCase(fragranceRepository = getScope("userSessionId").get<FragranceRepository>())
	}.binds(arrayOf(FlowUseCase::class,
	                Loggable::class))
	factory(qualifier=null)
	{
		com.daldevio.datasources.usecase.GetCarDiffuserOTAConfigUseCase(carDiffuserRepository = getScope("userSessionId").get<CarDiffuserRepository>())
	}.binds(arrayOf(FlowUseCase::class,
	                Loggable::class))
	factory(qualifier=null)
	{
		GetCustomerValuesUseCase(repository = getScope("userSessionId").get<SubscriptionRepository>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		GetFragrancePercentageRemainingUseCase(fragranceRepository = getScope("userSessionId").get<FragranceRepository>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		// get<GetProductVariantIdBySkuUseCase>() runs that factory, which does its own
		// session-scope lookup. This use case therefore carries a fresh inner use case pointing at
		// the same scoped ShopifyProductRepository.
		GetFragranceRecommendationsUseCase(repository = getScope("userSessionId").get<SubscriptionRepository>(),
		                getProductVariantIdBySkuUseCase = get<GetProductVariantIdBySkuUseCase>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		GetGettingStartedWithPuraUseCase(repository = getScope("userSessionId").get<GettingStartedWithPuraRepository>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		GetHomeFragranceUseCase(fragranceRepository = getScope("userSessionId").get<FragranceRepository>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		GetProductVariantIdBySkuUseCase(repository = getScope("userSessionId").get<ShopifyProductRepository>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		GetRoomNamesUseCase(roomNamesRepository = getScope("userSessionId").get<RoomNamesRepository>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		GetRoomProfilesDataUseCase(repository = getScope("userSessionId").get<RoomProfilesRepository>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		GetShopAndDeliveriesUrlUseCase(awsUserManager = get<AwsUserManager>(), eCommerceRepository = get<ECommerceRepository>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		// Factories chain here: this one gets a new GetShopAndDeliveriesUrlUseCase, and
		// GetShopifyOrderHistoryUseCase below gets a new instance of this one. One order-history
		// request thus builds three use-case objects and makes two session-scope lookups.
		GetShopifyCustomerAccessTokenUseCase(repository = getScope("userSessionId").get<ShopifyProductRepository>(),
		                getEcommerceUrlUseCase = get<GetShopAndDeliveriesUrlUseCase>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		GetShopifyOrderHistoryUseCase(repository = getScope("userSessionId").get<ShopifyProductRepository>(),
		                getShopifyCustomerAccessTokenUseCase = get<GetShopifyCustomerAccessTokenUseCase>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		// Both repositories come from one session. SubscriptionRepositoryImpl already holds that
		// session's ShopifyProductRepository, so this use case and the subscription side share one
		// Shopify repository.
		GetShopifyProductDataBySkuUseCase(repository = getScope("userSessionId").get<ShopifyProductRepository>(),
		                subscriptionRepository = getScope("userSessionId").get<SubscriptionRepository>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		ObserveCarDiffuserUseCase(deviceStateRepository = getScope("userSessionId").get<DeviceStateRepository>())
	}.binds(arrayOf(FlowUseCase::class,
	                Loggable::class))
	factory(qualifier=null)
	{
		ObserveDeviceUseCase(deviceStateRepository = getScope("userSessionId").get<DeviceStateRepository>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		ObserveDiffuserFetchAndConnectionStatusUseCase(deviceStateRepository = getScope("userSessionId").get<DeviceStateRepository>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		ObserveDiffuserUpdateUseCase(deviceStateRepository = getScope("userSessionId").get<DeviceStateRepository>())
	}.binds(arrayOf(FlowUseCase::class,
	                Loggable::class))
	factory(qualifier=null)
	{
		ObserveDiffuserUseCase(deviceStateRepository = getScope("userSessionId").get<DeviceStateRepository>())
	}.binds(arrayOf(FlowUseCase::class,
	                Loggable::class))
	factory(qualifier=null)
	{
		// Mixes a root singleton with a session repository. The session scope is required even
		// though the network observer alone would not need it.
		ObserveMiniDiffuserCompanionListDataUseCase(networkStateObserver = get<NetworkStateObserver>(),
		                deviceStateRepository = getScope("userSessionId").get<DeviceStateRepository>())
	}.binds(arrayOf(FlowUseCase::class,
	                Loggable::class))
	factory(qualifier=null)
	{
		// Depends only on the root NetworkStateObserver. Like ObserveUserSessionStateUseCase and
		// SignOutUseCase, it resolves with or without an open session scope.
		ObserveNetworkStateUseCase(networkStateObserver = get<NetworkStateObserver>())
	}.binds(arrayOf(FlowUseCase::class,
	                Loggable::class))
	factory(qualifier=null)
	{
		ObserveUserSessionStateUseCase(userSessionManager = get<UserSessionManager>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		OnboardCarDiffuserUseCase(carDiffuserRepository = getScope("userSessionId").get<CarDiffuserRepository>())
	}.binds(arrayOf(FlowUseCase::class,
	                Loggable::class))
	factory(qualifier=null)
	{
		OneTimePurchaseFragranceUseCase(repository = getScope("userSessionId").get<SubscriptionRepository>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		PostRoomProfilesDataUseCase(repository = getScope("userSessionId").get<RoomProfilesRepository>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		PostRoomProfilesExperimentUseCase(repository = getScope("userSessionId").get<RoomProfilesRepository>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		RemoveAllGeofencesUseCase(geofencingRepository = getScope("userSessionId").get<GeofencingRepository>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		RemoveFragranceUseCase(deviceSetupRepository = getScope("userSessionId").get<DeviceSetupRepository>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		RemoveOneTimePurchaseUseCase(repository = getScope("userSessionId").get<SubscriptionRepository>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		SaveFragranceUseCase(deviceSetupRepository = getScope("userSessionId").get<DeviceSetupRepository>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		SaveRoomUseCase(deviceSetupRepository = getScope("userSessionId").get<DeviceSetupRepository>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		SearchProductsUseCase(repository = getScope("userSessionId").get<SubscriptionRepository>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		com.daldevio.datasources.usecase.SignOutUseCase(userSessionManager = get<UserSessionManager>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		TuneAmbientLightWifiUseCase(deviceSetupRepository = getScope("userSessionId").get<DeviceSetupRepository>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		// The four Tune…Wifi use cases are registered under ObserveUpdateUseCase instead of
		// FlowUseCase. Both repositories come from one session, and DeviceControlRepositoryImpl
		// itself holds that session's DeviceStateRepository.
		TuneBayIntensityWifiUseCase(deviceStateRepository = getScope("userSessionId").get<DeviceStateRepository>(),
		                deviceControlRepository = getScope("userSessionId").get<DeviceControlRepository>())
	}.bind(ObserveUpdateUseCase::class)
	factory(qualifier=null)
	{
		TuneDefaultActiveBayWifiUseCase(deviceStateRepository = getScope("userSessionId").get<DeviceStateRepository>(),
		                deviceControlRepository = getScope("userSessionId").get<DeviceControlRepository>())
	}.bind(ObserveUpdateUseCase::class)
	factory(qualifier=null)
	{
		TuneLightColorWifiUseCase(deviceStateRepository = getScope("userSessionId").get<DeviceStateRepository>(),
		                deviceControlRepository = getScope("userSessionId").get<DeviceControlRepository>())
	}.bind(ObserveUpdateUseCase::class)
	factory(qualifier=null)
	{
		TuneTimerWifiUseCase(deviceStateRepository = getScope("userSessionId").get<DeviceStateRepository>(),
		                deviceControlRepository = getScope("userSessionId").get<DeviceControlRepository>())
	}.bind(ObserveUpdateUseCase::class)
	factory(qualifier=null)
	{
		UnclaimDeviceUseCase(deviceSetupRepository = getScope("userSessionId").get<DeviceSetupRepository>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		UpdateLightSettingsUseCase(deviceStateRepository = getScope("userSessionId").get<DeviceStateRepository>(),
		                deviceControlRepository = getScope("userSessionId").get<DeviceControlRepository>())
	}.bind(FlowUseCase::class)
	factory(qualifier=null)
	{
		UpdateSubscriptionUseCase(repository = getScope("userSessionId").get<SubscriptionRepository>())
	}.bind(FlowUseCase::class)
	// No bind and no dependencies, so every get<IdProvider>() returns a new object.
	// DeviceSetupRepositoryImpl therefore keeps its own instance for the life of its session
	// scope.
	factory(qualifier=null)
	{
		IdProvider()
	}
	// Definitions that live only as long as the user session scope
	scope(StringQualifier("userSession"))
	{
		// Each scoped definition is created on its first request within a scope instance and
		// reused until that scope closes; a new scope instance gets new repositories. Anything not
		// declared in this scope, such as ApiProvider or ResourceProvider, is taken from the root
		// scope.
		scoped {
			// Built from the root GeofencingManager and LocationManager singletons plus this
			// scope's DeviceStateRepository. Asking for it first also creates
			// DeviceStateRepositoryImpl, and with it CarDataMediator and FragranceRepository, if
			// they do not exist yet.
			GeofencingRepositoryImpl(get<ApiProvider>(),
			                get<GeofencingManager>(),
			                get<LocationManager>(),
			                get<ResourceProvider>(),
			                get<DeviceStateRepository>())
		}.bind(GeofencingRepository::class)
		// Has no inputs. Its one instance per session goes to DeviceStateRepositoryImpl, the only
		// definition here that asks for CarDataMediator.
		scoped {
			CarDataMediatorImpl()
		}.bind(CarDataMediator::class)
		scoped {
			AlexaSkillRepositoryImpl(preferences = get<Preferences>(),
			                apiProvider = get<ApiProvider>(),
			                resourceProvider = get<ResourceProvider>())
		}.bind(AlexaRepository::class)
		scoped {
			CarDiffuserRepositoryImpl(apiProvider = get<ApiProvider>(), resourceProvider = get<ResourceProvider>())
		}.bind(CarDiffuserRepository::class)
		// Receives this session's DeviceStateRepository, the same instance that the Tune and
		// UpdateLightSettings use cases are also given directly.
		scoped {
			DeviceControlRepositoryImpl(apiProvider = get<ApiProvider>(),
			                resourceProvider = get<ResourceProvider>(),
			                deviceStateRepository = get<DeviceStateRepository>())
		}.bind(DeviceControlRepository::class)
		scoped {
			DeviceOnboardingRepositoryImpl(apiProvider = get<ApiProvider>(),
			                resourceProvider = get<ResourceProvider>(),
			                deviceStateRepository = get<DeviceStateRepository>())
		}.bind(DeviceOnboardingRepository::class)
		// The devicePresenceProvider parameter is filled by the DeviceStateRepository definition.
		// Schedules therefore read the same device-state instance as the rest of the session.
		scoped {
			DeviceSchedulesRepositoryImpl(apiProvider = get<ApiProvider>(),
			                devicePresenceProvider = get<DeviceStateRepository>(),
			                resourceProvider = get<ResourceProvider>())
		}.bind(DeviceSchedulesRepository::class)
		// Arguments resolve in written order: FragranceRepository, then GeofencingRepository
		// (which needs DeviceStateRepository), a fresh IdProvider, and finally the
		// DeviceStateRepository already created. No repository here asks back for
		// DeviceSetupRepository, so the chain ends. Adding such a back-reference would make
		// resolution recurse.
		scoped {
			DeviceSetupRepositoryImpl(apiProvider = get<ApiProvider>(),
			                fragranceRepository = get<FragranceRepository>(),
			                geofencingRepository = get<GeofencingRepository>(),
			                resourceProvider = get<ResourceProvider>(),
			                idProvider = get<IdProvider>(),
			                deviceStateRepository = get<DeviceStateRepository>())
		}.bind(DeviceSetupRepository::class)
		// Central per-session repository: most device use cases and several repositories here take
		// it, and all share this one instance within a scope. Its inputs are root singletons plus
		// this scope's CarDataMediator and FragranceRepository, and neither of those depends on it
		// in turn.
		scoped {
			DeviceStateRepositoryImpl(webSocketManager = get<WebSocketManager>(),
			                carDataMediator = get<CarDataMediator>(),
			                fragranceRepository = get<FragranceRepository>(),
			                apiProvider = get<ApiProvider>(),
			                resourceProvider = get<ResourceProvider>(),
			                crashlytics = get<FirebaseCrashlytics>())
		}.bind(DeviceStateRepository::class)
		// Uses JsonApi, which must be resolvable from the Koin application. The other repositories
		// here use ApiProvider instead.
		scoped {
			DiscoverRepositoryImpl(service = get<JsonApi>())
		}.bind(DiscoverRepository::class)
		scoped {
			FragranceRepositoryImpl(apiProvider = get<ApiProvider>())
		}.bind(FragranceRepository::class)
		scoped {
			GettingStartedWithPuraRepositoryImpl(apiProvider = get<ApiProvider>())
		}.bind(GettingStartedWithPuraRepository::class)
		scoped {
			NotificationsRepositoryImpl()
		}.bind(NotificationsRepository::class)
		scoped {
			ProductListsRepositoryImpl(apiProvider = get<ApiProvider>())
		}.bind(ProductListsRepository::class)
		scoped {
			RoomNamesRepositoryImpl(apiProvider = get<ApiProvider>())
		}.bind(RoomNamesRepository::class)
		scoped {
			RoomProfilesRepositoryImpl(apiProvider = get<ApiProvider>())
		}.bind(RoomProfilesRepository::class)
		scoped {
			// Takes the root ShopifyProductService singleton, so the repository of every session
			// talks through the same service object.
			ShopifyProductRepositoryImpl(shopifyProductService = get<ShopifyProductService>())
		}.bind(ShopifyProductRepository::class)
		// Pulls in this scope's ShopifyProductRepository. Use cases that take both repositories
		// therefore share one Shopify repository instance per session.
		scoped {
			SubscriptionRepositoryImpl(apiProvider = get<ApiProvider>(),
			                shopifyProductRepository = get<ShopifyProductRepository>())
		}.bind(SubscriptionRepository::class)
		scoped {
			UserRepositoryImpl(apiProvider = get<ApiProvider>(),
			                resourceProvider = get<ResourceProvider>())
		}.bind(UserRepository::class)
	}
}

/**
 * The receiver is not used. Reading .module on any DataSourcesKoinModule reads the property above,
 * which builds a new Module around its own new DataSourcesKoinModule.
 */
public val DataSourcesKoinModule.module: Module get() = com_daldevio_datasources_di_DataSourcesKoinModule
