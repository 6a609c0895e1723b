/*
 * Builds the Koin module that registers app-wide singletons for auth, analytics, feature flags,
 * network state, Rx schedulers, coroutine dispatchers, preferences and resources. Each definition
 * hands its Koin scope to a private provider function, which pulls the constructor dependencies
 * (usually the Context) from that scope with scope.get. One BaseKoinModule instance is created
 * when the module body runs and is used only to produce FirebaseAuth. Definitions with
 * createdAtStart = true are built eagerly when Koin starts. The rest are built on first request
 * and then reused.
 */
package unnamed

import android.app.Application
import android.content.Context

import com.google.firebase.auth.FirebaseAuth
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.analytics.AnalyticsRepositoryGateway
import com.daldevio.base.analytics.FirebaseAnalyticsRepository
import com.daldevio.base.analytics.SegmentAnalyticsRepository
import com.daldevio.base.di.BaseKoinModule
import com.daldevio.base.featureflags.LaunchDarkly
import com.daldevio.base.featureflags.LaunchDarklyWrapper
import com.daldevio.base.logging.Loggable
import com.daldevio.base.network.NetworkStateObserver
import com.daldevio.base.rx.BaseRxSchedulerProvider
import com.daldevio.base.rx.RxSchedulerProvider
import com.daldevio.base.utility.DefaultDispatcherProvider
import com.daldevio.base.utility.DispatcherProvider
import com.daldevio.base.utility.Preferences
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.ResourceProviderImpl

import org.koin.core.module.Module
import unnamed.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.bind
import org.koin.dsl.module

// region Factory Functions

private fun provideFirebaseAuth(module: BaseKoinModule, scope: Scope, parameterHolder: ParametersHolder): FirebaseAuth =
    module.firebaseAuth()

/**
 * The SegmentAnalyticsRepository is resolved when this lazy singleton is first requested, so a
 * resolution failure surfaces then rather than at startup.
 */
private fun provideAnalyticsRepositoryGateway(scope: Scope, parameterHolder: ParametersHolder): AnalyticsRepositoryGateway =
    AnalyticsRepositoryGateway(
        segmentAnalyticsRepository = scope.get<SegmentAnalyticsRepository>(),
    )

/**
 * Registered only under its concrete type, because its definition below has no bind, so callers
 * must request FirebaseAnalyticsRepository itself.
 */
private fun provideFirebaseAnalyticsRepository(scope: Scope, parameterHolder: ParametersHolder): FirebaseAnalyticsRepository =
    FirebaseAnalyticsRepository(
        ctx = scope.get<Context>(),
    )

/**
 * The definition below is eager, so Application must be resolvable from the scope as soon as Koin
 * starts, or startup fails.
 */
private fun provideLaunchDarklyWrapper(scope: Scope, parameterHolder: ParametersHolder): LaunchDarklyWrapper =
    LaunchDarklyWrapper(
        application = scope.get<Application>(),
    )

private fun provideNetworkStateObserver(scope: Scope, parameterHolder: ParametersHolder): NetworkStateObserver =
    NetworkStateObserver(
        context = scope.get<Context>(),
    )

private fun provideBaseRxSchedulerProvider(scope: Scope, parameterHolder: ParametersHolder): BaseRxSchedulerProvider =
    BaseRxSchedulerProvider()

private fun provideDefaultDispatcherProvider(scope: Scope, parameterHolder: ParametersHolder): DefaultDispatcherProvider =
    DefaultDispatcherProvider()

private fun providePreferences(scope: Scope, parameterHolder: ParametersHolder): Preferences =
    Preferences(
        context = scope.get<Context>(),
    )

private fun provideResourceProviderImpl(scope: Scope, parameterHolder: ParametersHolder): ResourceProviderImpl =
    ResourceProviderImpl(
        context = scope.get<Context>(),
    )

// endregion

val baseKoinModuleDefinitions: Module = module {
        // Created once, when the module body runs, and captured by the FirebaseAuth definition, so
        // every resolution of FirebaseAuth goes through this same instance.
        val baseKoinModule = BaseKoinModule()

        // Eager: FirebaseAuth is built during Koin startup instead of on first injection.
        single(createdAtStart = true) {
            provideFirebaseAuth(baseKoinModule, this, it)
        } bind FirebaseAuth::class

        // The bind makes the same gateway instance resolvable as both AnalyticsRepositoryGateway
        // and AnalyticsRepository.
        single(createdAtStart = false) {
            provideAnalyticsRepositoryGateway(this, it)
        } bind AnalyticsRepository::class

        single(createdAtStart = false) {
            provideFirebaseAnalyticsRepository(this, it)
        }

        single(createdAtStart = true) {
            provideLaunchDarklyWrapper(this, it)
        } bind LaunchDarkly::class

        // The observer is also exposed as Loggable, so a request for Loggable returns this same
        // singleton.
        single(createdAtStart = false) {
            provideNetworkStateObserver(this, it)
        } bind Loggable::class

        single(createdAtStart = false) {
            provideBaseRxSchedulerProvider(this, it)
        } bind RxSchedulerProvider::class

        single(createdAtStart = false) {
            provideDefaultDispatcherProvider(this, it)
        } bind DispatcherProvider::class

        single(createdAtStart = false) {
            providePreferences(this, it)
        }

        single(createdAtStart = false) {
            provideResourceProviderImpl(this, it)
        } bind ResourceProvider::class

}

/**
 * The receiver is ignored, so every BaseKoinModule instance returns the same top-level Module
 * object.
 */
val BaseKoinModule.appModule: Module get() = baseKoinModuleDefinitions
