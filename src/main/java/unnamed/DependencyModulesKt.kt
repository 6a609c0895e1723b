/*
 * Registers the app's Koin dependency graph: location, geofencing and auth services as singletons,
 * use cases as factories, and per-user repositories inside a named scope. Factories that need
 * session data reach into a scope instance by its id. Scoped definitions resolve their peers from
 * that scope first and fall back to root singletons such as ApiProvider and LocationManager. Use
 * cases are rebuilt on every request, but the repositories they wrap live as long as the scope
 * instance, so repository state is shared across use cases until the scope closes. That scope
 * instance must already be open before any session-bound use case is requested.
 */
package unnamed

import android.content.Context
import com.google.firebase.auth.FirebaseAuth
import com.daldevio.base.logging.Loggable
import com.daldevio.base.network.NetworkStateObserver
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.Preferences
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.impl.DiscoverRepositoryImpl
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.binds
import org.koin.dsl.module

/**
 * Built when this file's top-level properties initialize. defineAppModule writes into whatever
 * Module it is given, so the same definitions could be installed into another module too.
 */
val appModule: Module = module { defineAppModule(this) }

// Session-bound dependencies are looked up in the "userSession" scope instance.
fun defineAppModule(appModule: Module): Unit = with(appModule) {
    // Singletons are created once, on first request, and then reused. This one is also reachable
    // as DiffuserTriggerScheduler. Its LocationManager dependency is resolved lazily, so the order
    // of declarations does not matter.
    single {
        GeofencingManagerImpl(
            get<Context>(),
            get<LocationManager>(),
        )
    } bind DiffuserTriggerScheduler::class
    single {
        LocationProviderImpl(
            get<Context>(),
        )
    } bind LocationManager::class
    // Registered under its own type and as AuthRepository2. The auth use cases below all request
    // AuthRepository2, so they share this one instance.
    single {
        AuthRepository(
            get<FirebaseAuth>(),
            get<SecondaryService>(),
            get<ApiProvider>(),
            get<ResourceProvider>(),
        )
    } bind AuthRepository2::class
    // Each factory builds a new use case per request. getScope only looks up an already-open scope
    // instance by id; it does not create one, so resolving this before that scope exists fails.
    factory {
        RegisterGeofenceUseCase(
            getScope("userSession").get<GeofencingRepository>(),
            get<LocationManager>(),
        )
    } bind FlowUseCase::class
    factory {
        DiffuserLocationUseCase(
            getScope("userSession").get<DeviceStateRepository>(),
            getScope("userSession").get<GeofencingRepository>(),
            get<LocationManager>(),
        )
    } bind FlowUseCase::class
    factory {
        GeofencingUseCase(
            getScope("userSession").get<GeofencingRepository>(),
        )
    } bind FlowUseCase::class
    factory {
        GeofenceEventsUseCase(
            getScope("userSession").get<GeofencingRepository>(),
        )
    } bind FlowUseCase::class
    factory {
        FetchUseCases(
            getScope("userSession").get<DeviceStateRepository>(),
        )
    } bind UseCase::class
    factory {
        AuthVerificationUseCase(
            get<AuthRepository2>(),
        )
    } bind FlowUseCase::class
    factory {
        ForgotPasswordUseCase(
            get<AuthRepository2>(),
        )
    } bind FlowUseCase::class
    factory {
        DiffuserStatusUseCase(
            getScope("userSession").get<DeviceStateRepository>(),
            getScope("userSession").get<GeofencingRepository>(),
        )
    } bind FlowUseCase::class
    // The only use case here with no constructor dependencies, so it can be built without a
    // session or any singleton.
    factory {
        DetectSmartVialsUseCase()
    } bind UseCase::class
    factory {
        GetUserUseCase(
            get<AuthRepository2>(),
        )
    } bind FlowUseCase::class
    factory {
        FetchFragrancesUseCase(
            getScope("userSession").get<FragranceRepository>(),
        )
    } bind FlowUseCase::class
    // binds with an array adds several secondary types at once, so this can also be requested as
    // FlowUseCase or Loggable.
    factory {
        GetCarDiffuserFragranceDetailsUseCase(
            getScope("userSession").get<FragranceRepository>(),
        )
    } binds arrayOf(FlowUseCase::class, Loggable::class)
    factory {
        GetCarOnboardedDiffusersUseCase(
            getScope("userSession").get<CarDiffuserRepository>(),
        )
    } binds arrayOf(FlowUseCase::class, Loggable::class)
    factory {
        FragranceLevelUseCase(
            getScope("userSession").get<FragranceRepository>(),
        )
    } bind FlowUseCase::class
    factory {
        RoomNamesUseCase(
            getScope("userSession").get<RoomNamesRepository>(),
        )
    } bind FlowUseCase::class
    factory {
        ResendCodeUseCase(
            get<AuthRepository2>(),
        )
    } bind FlowUseCase::class
    factory {
        ObserveConnectionUseCase(
            getScope("userSession").get<DeviceStateRepository>(),
        )
    } binds arrayOf(FlowUseCase::class, Loggable::class)
    factory {
        ObserveDeviceUseCase(
            getScope("userSession").get<DeviceStateRepository>(),
        )
    } bind FlowUseCase::class
    factory {
        ObserveDiffuserUseCase(
            getScope("userSession").get<DeviceStateRepository>(),
        )
    } bind FlowUseCase::class
    factory {
        ObserveDiffuserUpdateUseCase(
            getScope("userSession").get<DeviceStateRepository>(),
        )
    } binds arrayOf(FlowUseCase::class, Loggable::class)
    factory {
        ObserveDiffuserUseCase2(
            getScope("userSession").get<DeviceStateRepository>(),
        )
    } binds arrayOf(FlowUseCase::class, Loggable::class)
    // Unlike the neighbouring observers, this depends only on the root NetworkStateObserver, so it
    // works without an open session.
    factory {
        ObserveNetworkStateUseCase(
            get<NetworkStateObserver>(),
        )
    } binds arrayOf(FlowUseCase::class, Loggable::class)
    factory {
        OnboardCarDiffuserUseCase(
            getScope("userSession").get<CarDiffuserRepository>(),
        )
    } binds arrayOf(FlowUseCase::class, Loggable::class)
    factory {
        GeofenceUseCase(
            getScope("userSession").get<GeofencingRepository>(),
        )
    } bind FlowUseCase::class
    // AppConfig maps to DeviceSetupRepository2 in the session scope. The first such request in a
    // session therefore also builds that repository's fragrance, geofencing and device-state
    // dependencies.
    factory {
        CreateRoomUseCase(
            getScope("userSession").get<AppConfig>(),
        )
    } bind FlowUseCase::class
    factory {
        ResetPasswordUseCase(
            get<AuthRepository2>(),
        )
    } bind FlowUseCase::class
    factory {
        DeviceSetupUseCase1(
            getScope("userSession").get<AppConfig>(),
        )
    } bind FlowUseCase::class
    factory {
        DeviceSetupUseCase3(
            getScope("userSession").get<AppConfig>(),
        )
    } bind FlowUseCase::class
    factory {
        SignOutUseCase(
            get<AuthRepository2>(),
        )
    } bind FlowUseCase::class
    factory {
        SaveFragranceUseCase(
            getScope("userSession").get<AppConfig>(),
        )
    } bind FlowUseCase::class
    // The four DeviceControlUseCase factories pair the session's device state with
    // DiffuserControlService, which is DeviceControlRepositoryImpl in the scope. Within one
    // session, every such use case gets the same two instances.
    factory {
        SetAmbientModeUseCase(
            getScope("userSession").get<DeviceStateRepository>(),
            getScope("userSession").get<DiffuserControlService>(),
        )
    } bind DeviceControlUseCase::class
    factory {
        SetDefaultBayUseCase(
            getScope("userSession").get<DeviceStateRepository>(),
            getScope("userSession").get<DiffuserControlService>(),
        )
    } bind DeviceControlUseCase::class
    factory {
        SetFragranceIntensityUseCase(
            getScope("userSession").get<DeviceStateRepository>(),
            getScope("userSession").get<DiffuserControlService>(),
        )
    } bind DeviceControlUseCase::class
    factory {
        SetTimerUseCase(
            getScope("userSession").get<DeviceStateRepository>(),
            getScope("userSession").get<DiffuserControlService>(),
        )
    } bind DeviceControlUseCase::class
    factory {
        DeviceSetupUseCase5(
            getScope("userSession").get<AppConfig>(),
        )
    } bind FlowUseCase::class
    factory {
        UpdateDeviceLightUseCase(
            getScope("userSession").get<DeviceStateRepository>(),
            getScope("userSession").get<DiffuserControlService>(),
        )
    } bind FlowUseCase::class
    // Has no secondary type, so it must be requested as EpochClock. Because it is a factory, each
    // DeviceSetupRepository2 receives its own instance.
    factory {
        EpochClock()
    }
    // Each definition here exists once per scope instance and is dropped when that instance
    // closes. Unqualified get calls inside look in this scope first and then in the root, which is
    // how ApiProvider and ResourceProvider reach these repositories.
    scope(named("session")) {
        scoped {
            // Mixes root singletons (DiffuserTriggerScheduler, LocationManager) with the scope's
            // DeviceStateRepository. The geofencing repository therefore sees the same device
            // state as the control use cases.
            GeofencingRepositoryImpl(
                get<ApiProvider>(),
                get<DiffuserTriggerScheduler>(),
                get<LocationManager>(),
                get<ResourceProvider>(),
                get<DeviceStateRepository>(),
            )
        } bind GeofencingRepository::class
        scoped {
            CarDataMediatorImpl()
        } bind CarDataMediator::class
        scoped {
            AlexaSkillRepositoryImpl(
                get<Preferences>(),
                get<ApiProvider>(),
                get<ResourceProvider>(),
            )
        } bind AlexaRepository::class
        scoped {
            CarDiffuserRepositoryImpl(
                get<ApiProvider>(),
                get<ResourceProvider>(),
            )
        } bind CarDiffuserRepository::class
        scoped {
            DeviceControlRepositoryImpl(
                get<ApiProvider>(),
                get<ResourceProvider>(),
                get<DeviceStateRepository>(),
            )
        } bind DiffuserControlService::class
        scoped {
            OnboardingRepository(
                get<ApiProvider>(),
                get<ResourceProvider>(),
                get<DeviceStateRepository>(),
            )
        } bind DeviceInfo::class
        scoped {
            DeviceScheduleRepository(
                get<ApiProvider>(),
                get<DeviceStateRepository>(),
                get<ResourceProvider>(),
            )
        } bind ScheduleDataSource::class
        scoped {
            DeviceSetupRepository2(
                get<ApiProvider>(),
                get<FragranceRepository>(),
                get<GeofencingRepository>(),
                get<ResourceProvider>(),
                get<EpochClock>(),
                get<DeviceStateRepository>(),
            )
        } bind AppConfig::class
        // The session's single DeviceStateRepository. The geofencing, device-control, onboarding,
        // schedule and setup repositories all receive this instance, which puts it at the centre
        // of the session graph.
        scoped {
            WebSocketDeviceStateRepository(
                get<WebSocketManager>(),
                get<CarDataMediator>(),
                get<FragranceRepository>(),
                get<ApiProvider>(),
                get<ResourceProvider>(),
                get<CrashReporter>(),
            )
        } bind DeviceStateRepository::class
        // Bound as OrderSession and, unlike its neighbours, built from JsonApi rather than
        // ApiProvider.
        scoped {
            DiscoverRepositoryImpl(
                get<JsonApi>(),
            )
        } bind OrderSession::class
        scoped {
            FragranceRepository2(
                get<FragranceDataSource>(),
                get<ApiProvider>(),
            )
        } bind FragranceRepository::class
        // Requested as UserSessionManager; being scoped, one instance serves the whole session.
        scoped {
            RandomDelayFetcher()
        } bind UserSessionManager::class
        scoped {
            RoomNamesRepositoryImpl(
                get<ApiProvider>(),
            )
        } bind RoomNamesRepository::class
        scoped {
            UserRepositoryImpl(
                get<UserReferenceProvider>(),
                get<ApiProvider>(),
            )
        } bind UserRepository::class
    }
}

/**
 * Returns the same top-level appModule on every call, whatever the receiver.
 */
fun KoinModuleHost.getAppModule(): Module {
    return appModule
}
