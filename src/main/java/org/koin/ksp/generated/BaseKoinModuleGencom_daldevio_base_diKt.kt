/*
 * Declares the Koin module for shared base services: Firebase handles, analytics, feature flags,
 * network state, schedulers, dispatchers, preferences and resources, each as a singleton. The
 * Firebase auth and crashlytics handles and the feature-flag wrapper are created eagerly when Koin
 * starts, even though the module default is lazy. The rest are built on first request, with their
 * constructor arguments resolved from the container by get().
 */
package org.koin.ksp.generated

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.FirebaseDatabase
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
import org.koin.dsl.bind
import org.koin.dsl.module

public fun BaseKoinModule.getModule(): org.koin.core.module.Module = Com_daldevio_base_di_BaseKoinModule

/**
 * Recomputed on every read, so repeated access yields separate Module objects, each with its own
 * BaseKoinModule.
 */
public val Com_daldevio_base_di_BaseKoinModule: org.koin.core.module.Module
    get() = module(createdAtStart = false) {
        val baseKoinModule = BaseKoinModule()
        single<FirebaseAuth>(createdAtStart = true) { baseKoinModule.firebaseAuth() } bind FirebaseAuth::class
        single<FirebaseCrashlytics>(createdAtStart = true) { baseKoinModule.firebaseCrashlytics() } bind FirebaseCrashlytics::class
        // The gateway's argument is looked up by the SegmentAnalyticsRepository type, so resolving
        // it fails unless some loaded module defines that type. Requests for AnalyticsRepository
        // get this gateway.
        single<AnalyticsRepositoryGateway> { AnalyticsRepositoryGateway(get<SegmentAnalyticsRepository>()) } bind AnalyticsRepository::class
        single<FirebaseDatabase> { FirebaseDatabase.getInstance() }
        single<FirebaseAnalyticsRepository> { FirebaseAnalyticsRepository(get()) }
        // Because it is created eagerly, its get() dependency must already be resolvable when the
        // Koin application starts.
        single<LaunchDarklyWrapper>(createdAtStart = true) { LaunchDarklyWrapper(get()) } bind LaunchDarkly::class
        // Also registered under Loggable, so a request for Loggable resolves to this observer.
        single<NetworkStateObserver> { NetworkStateObserver(get()) } bind Loggable::class
        single<BaseRxSchedulerProvider> { BaseRxSchedulerProvider() } bind RxSchedulerProvider::class
        single<DefaultDispatcherProvider> { DefaultDispatcherProvider() } bind DispatcherProvider::class
        single<Preferences> { Preferences(get()) }
        single<ResourceProviderImpl> { ResourceProviderImpl(get()) } bind ResourceProvider::class
    }
