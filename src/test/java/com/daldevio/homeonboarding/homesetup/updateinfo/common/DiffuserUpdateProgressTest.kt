/*
 * Feeds diffuser reports into a BehaviorSubject, exposed through a Proxy DeviceStateRepository,
 * and waits for DiffuserOtaUpdateViewModel's uiState to follow them. report wraps the fixed
 * diffuser with a new OTA status. waitFor polls the state, idling the main looper between checks.
 * Each test builds the view model after setUp has started Koin and only then reports, so every
 * report reaches the observing use case. Koin is stopped after each test.
 */
package com.daldevio.homeonboarding.homesetup.updateinfo.common

import android.app.Application
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.featureflags.LaunchDarkly
import com.daldevio.base.rx.BaseRxSchedulerProvider
import com.daldevio.base.rx.Optional
import com.daldevio.base.rx.RxSchedulerProvider
import com.daldevio.base.utility.DefaultDispatcherProvider
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.DispatcherProvider
import com.daldevio.datasources.entity.diffuser.DiffuserInfo
import com.daldevio.datasources.entity.diffuser.DiffuserOtaInfo
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.entity.diffuser.OperatingEnv
import com.daldevio.datasources.entity.diffuser.OtaStatusData
import com.daldevio.datasources.repositories.DeviceStateRepository
import io.reactivex.subjects.BehaviorSubject
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.emptyFlow
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * A firmware update the diffuser runs during set-up, as its state feed reports it: the step follows the progress and
 * turns to the failed-update state when the diffuser reports an error.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DiffuserUpdateProgressTest {

    /**
     * The base diffuser carries no otaInfo. Each report copies it with new OTA data.
     */
    private val diffuser = HomeDiffuser(
        diffuserId = "d1",
        isOnline = true,
        info = DiffuserInfo(DiffuserVersion(4, 0), DiffuserVersion(6, 0, 0), OperatingEnv.UNKNOWN),
    )
    /**
     * A BehaviorSubject replays its latest item to new subscribers, so a report sent just before
     * the view model subscribes still reaches it. JUnit creates a new test instance per test, so
     * the feed starts empty every time.
     */
    private val feed = BehaviorSubject.create<Optional<HomeDiffuser>>()

    @Before
    fun setUp() {
        // hide() hands out a plain Observable, so the consumer cannot push items into the subject.
        // Any other repository method throws.
        val state = Proxy.newProxyInstance(DeviceStateRepository::class.java.classLoader, arrayOf(DeviceStateRepository::class.java)) { _, m, _ ->
            if (m.name == "observeHomeDiffuser") feed.hide() else error("not used: ${m.name}")
        } as DeviceStateRepository
        startKoin {
            modules(module {
                single<DispatcherProvider> { DefaultDispatcherProvider() }
                single<RxSchedulerProvider> { BaseRxSchedulerProvider() }
                single<AnalyticsRepository> {
                    // Every analytics call returns null.
                    Proxy.newProxyInstance(AnalyticsRepository::class.java.classLoader, arrayOf(AnalyticsRepository::class.java)) { _, _, _ -> null } as AnalyticsRepository
                }
                // No flag service reachable: every flag keeps its default.
                single<LaunchDarkly> {
                    // The Variation methods return their second argument, observeFeatureFlag
                    // returns a flow that never emits, and all other methods return null.
                    Proxy.newProxyInstance(LaunchDarkly::class.java.classLoader, arrayOf(LaunchDarkly::class.java)) { _, m, a ->
                        if (m.name.endsWith("Variation")) a[1] else if (m.name == "observeFeatureFlag") emptyFlow<Any>() else null
                    } as LaunchDarkly
                }
                // Each resolved use case observes the same proxied repository, and through it the
                // shared feed.
                factory { ObserveDiffuserOtaUseCase(state) }
            })
        }
    }

    @After
    fun stop() = stopKoin()

    /**
     * Builds a report whose OTA status carries the given status string and progress. Progress may
     * be null, as in the error case.
     */
    private fun report(status: String, progress: Int?) =
        feed.onNext(Optional(diffuser.copy(otaInfo = DiffuserOtaInfo(otaStatusData = OtaStatusData(status, progress), otaVersion = 600, diffuserVersion = "6.0.0"))))

    /**
     * Compares states with equality, so UpdateInProgress(40) matches any state equal to it, not
     * only the same instance.
     */
    private fun waitFor(viewModel: DiffuserOtaUpdateViewModel, wanted: DiffuserOtaUpdateUiState) {
        val end = System.currentTimeMillis() + 10_000
        while (viewModel.uiState.value != wanted) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $wanted; state ${viewModel.uiState.value}" }
            // Runs tasks posted to the main looper, where state changes from background schedulers
            // may be queued.
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    @Test
    fun progressIsShownAndAnErrorEndsInTheFailedUpdateState() {
        val viewModel = DiffuserOtaUpdateViewModel(RuntimeEnvironment.getApplication(), "d1", AnalyticsAppFlow.ONBOARDING, "4.0", DiffuserModel.PURA_4)

        report("Progress", 40)
        // The reported progress of 40 is expected to appear unchanged in the in-progress state.
        waitFor(viewModel, DiffuserOtaUpdateUiState.UpdateInProgress(40))

        // An error report with no progress. The view model is expected to leave the in-progress
        // state for Completed.
        report("Error", null)
        // The screens show the update-failed sheet for Completed.
        waitFor(viewModel, DiffuserOtaUpdateUiState.Completed)
    }

    @Test
    fun aFinishedUpdateEndsUpToDate() {
        val viewModel = DiffuserOtaUpdateViewModel(RuntimeEnvironment.getApplication(), "d1", AnalyticsAppFlow.ONBOARDING, "4.0", DiffuserModel.PURA_4)

        // The progress report comes first, so the finished report arrives while an update is
        // already under way.
        report("Progress", 40)
        waitFor(viewModel, DiffuserOtaUpdateUiState.UpdateInProgress(40))

        report("Finished", 100)
        // A Finished report with progress 100 is expected to end in UpToDate, not Completed as the
        // error case does.
        waitFor(viewModel, DiffuserOtaUpdateUiState.UpToDate)
    }
}
