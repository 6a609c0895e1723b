package com.daldevio.android.di

import android.app.Application
import android.content.Context
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.config.AWSConfiguration
import com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager
import com.daldevio.android.core.DaldeVioApplication
import com.daldevio.base.analytics.AnalyticsHelper
import com.daldevio.base.analytics.SegmentAnalyticsRepository
import com.daldevio.base.utility.Preferences
import com.daldevio.base.utility.IS_STAGE_OR_PROD_AND_RELEASE
import com.segment.analytics.kotlin.core.Analytics
import org.koin.android.annotation.KoinViewModel
import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Factory
import org.koin.core.annotation.Module
import org.koin.core.annotation.Named
import org.koin.core.annotation.Single
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.qualifier.named
import unnamed.AnalyticsManager
import unnamed.AppViewModel
import unnamed.AwsAnalyticsManager
import unnamed.SessionUseCase
import unnamed.SplashViewModel

/**
 * Scans com.daldevio.android for annotated definitions to add to this module.
 */
@ComponentScan(value = ["com.daldevio.android"])
@Module
class MobileKoinModule: KoinComponent {

    @Named("appId")
    @Single
    fun appId(): String {
        return DaldeVioApplication.appId()
    }

    /**
     * Consumers must request Analytics with named("analyticsName"); the names must match exactly.
     */
    @Named("analyticsName")
    @Single
    fun segmentAnalytics(): Analytics {
        return DaldeVioApplication.analytics()
    }

    /**
     * One shared instance per Koin container.
     */
    @Single
    fun segmentAnalyticsRepository(): SegmentAnalyticsRepository {
        // Dependencies resolve from the Koin graph; AnalyticsHelper must be registered as
        // "analyticsHelperName" or creation fails.
        return SegmentAnalyticsRepository(
            IS_STAGE_OR_PROD_AND_RELEASE,
            get<Analytics>(named("analyticsName")),
            get<AnalyticsHelper>(named("analyticsHelperName")),
            get<Preferences>(),
        )
    }

    /**
     * The plain view model of screens that need no state of their own (auth container, Play
     * services notice).
     */
    @KoinViewModel
    fun appViewModel(application: Application): AppViewModel {
        return AppViewModel(application)
    }

    /** MainActivity's start state (start event, signed-in user's profile). */
    @KoinViewModel
    fun splashViewModel(application: Application): SplashViewModel {
        return SplashViewModel(application)
    }

    /**
     * Product analytics over Pinpoint, configured by res/raw/awsconfiguration.json (app id, region).
     * AWSMobileClient is its credentials provider; it is not initialized with a Cognito identity pool,
     * so a submission or endpoint update stops at the credentials step, before any request is sent.
     */
    @Single
    fun analyticsManager(context: Context): AnalyticsManager {
        val pinpointConfiguration = PinpointConfiguration(
            context,
            AWSMobileClient.getInstance(),
            AWSConfiguration(context)
        )
        return AwsAnalyticsManager(PinpointManager(pinpointConfiguration))
    }

    /** The mobile API endpoint AppInitViewModel installs the REST layer for. */
    @Factory
    fun sessionUseCase(): SessionUseCase {
        return SessionUseCase()
    }
}
