/*
 * Runs FirstDiffusionViewModel's first-timer request against one in-memory diffuser, then checks
 * the timer it sends, the event data it exposes and the analytics it logs. startWith builds the
 * Diffuser fake and registers it in a fresh Koin context behind ObserveDiffuserUseCase and
 * TuneTimerWifiUseCase, alongside real dispatchers, schedulers and resources; the view model is
 * created afterwards. A timer request goes through updateTimer, which pushes the changed diffuser
 * into the same BehaviorSubject that observeHomeDiffuser hands out, so observers see the write
 * come back. Every result is awaited with waitFor, which polls while draining the main looper,
 * instead of being read at once.
 */
package com.daldevio.homeonboarding.homesetup.firstdiffusion

import android.app.Application
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.analytics.StartTimerSucceeded
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.featureflags.LaunchDarkly
import com.daldevio.base.rx.BaseRxSchedulerProvider
import com.daldevio.base.rx.Optional
import com.daldevio.base.rx.RxSchedulerProvider
import com.daldevio.base.utility.DefaultDispatcherProvider
import com.daldevio.base.utility.DispatcherProvider
import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.ResourceProviderImpl
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.datasources.entity.diffuser.DiffuserNameData
import com.daldevio.datasources.entity.diffuser.DiffuserTimer
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.entity.diffuser.HomeDiffuserBay
import com.daldevio.datasources.repositories.DeviceControlRepository
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.datasources.usecase.ObserveDiffuserUseCase
import com.daldevio.datasources.usecase.TuneTimerWifiUseCase
import io.reactivex.subjects.BehaviorSubject
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.emptyFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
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
 * The first diffusion at the end of set-up: a timer of the remotely set length (default 2 hours) starts on the first
 * bay that holds a fragrance; with no fragrance in the diffuser nothing is sent.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FirstDiffusionJobTest {

    /** One home diffuser as the server and the device-state feed hold it; a timer request updates it. */
    private class Diffuser(start: HomeDiffuser) : DeviceControlRepository by unused(), DeviceStateRepository by unused() {
        /**
         * createDefault gives every new subscriber the current diffuser at once. The subject only
         * ever receives non-empty Optionals here.
         */
        val state: BehaviorSubject<Optional<HomeDiffuser>> = BehaviorSubject.createDefault(Optional(start))
        /**
         * The non-null assertion holds because the subject starts with a value.
         */
        val current get() = state.value!!.get()
        /**
         * Counts updateTimer calls; the empty-diffuser test expects this to stay 0.
         */
        var timerRequests = 0

        /**
         * hide() hands out the subject as a plain Observable, so callers can subscribe but cannot
         * push into it.
         */
        override fun observeHomeDiffuser(diffuserId: String) = state.hide()
        /**
         * Each request swaps in the given timer and sets controllerRaw to "timer". deviceId and
         * forceUpdate are not looked at.
         */
        override suspend fun updateTimer(deviceId: String, timer: DiffuserTimer, forceUpdate: Boolean) {
            timerRequests++
            state.onNext(Optional(current.copy(timer = timer, controllerRaw = "timer")))
        }
    }

    /**
     * Filled by the analytics proxy's logEvent, in call order.
     */
    private val events = mutableListOf<AnalyticsEvent>()

    private fun startWith(bays: Map<DiffuserBayType, HomeDiffuserBay>): Diffuser {
        // The diffuser starts online, named Hall, with id d1, which the tests pass to
        // tryTriggerFirstTimerDiffusion.
        val device = Diffuser(HomeDiffuser(diffuserId = "d1", bays = bays, diffuserName = DiffuserNameData(EmojiString("Hall")), isOnline = true))
        val app = RuntimeEnvironment.getApplication()
        startKoin {
            modules(module {
                single<DispatcherProvider> { DefaultDispatcherProvider() }
                single<RxSchedulerProvider> { BaseRxSchedulerProvider() }
                // No flag service reachable: every flag keeps its default.
                single<LaunchDarkly> {
                    // Any method whose name ends in Variation returns its second argument, the
                    // default the caller passes, so the view model gets its own default timer
                    // length back. observeFeatureFlag gets a flow that emits nothing, and every
                    // other call gets null.
                    Proxy.newProxyInstance(LaunchDarkly::class.java.classLoader, arrayOf(LaunchDarkly::class.java)) { _, m, a ->
                        if (m.name.endsWith("Variation")) a[1] else if (m.name == "observeFeatureFlag") emptyFlow<Any>() else null
                    } as LaunchDarkly
                }
                single<ResourceProvider> { ResourceProviderImpl(app) }
                single<AnalyticsRepository> {
                    // Records the first argument of each logEvent call. The trailing null is the
                    // result of every call, logEvent included.
                    Proxy.newProxyInstance(AnalyticsRepository::class.java.classLoader, arrayOf(AnalyticsRepository::class.java)) { _, m, a ->
                        if (m.name == "logEvent") events += a[0] as AnalyticsEvent; null
                    } as AnalyticsRepository
                }
                // Koin resolves these use cases for the view model; each wraps the one fake
                // created above.
                single { ObserveDiffuserUseCase(device) }
                // The same fake fills both repository parameters, since it implements
                // DeviceControlRepository and DeviceStateRepository. Any method it does not
                // override throws.
                single { TuneTimerWifiUseCase(device, device) }
            })
        }
        return device
    }

    @After
    fun stop() = stopKoin()

    private fun waitFor(what: String, condition: () -> Boolean) {
        // Ten-second deadline; check then throws an IllegalStateException naming what was awaited.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // Runs tasks posted to the main looper so that state updates delivered there can
            // happen before the next check.
            ShadowLooper.idleMainLooper()
            // Gives work on other threads time to progress between polls.
            Thread.sleep(20)
        }
    }

    @Test
    fun aTwoHourTimerStartsOnTheBayThatHoldsAFragrance() {
        // The first bay is empty and the second holds Linen, so the timer must go to the second
        // bay and not simply the first one.
        val device = startWith(mapOf(
            DiffuserBayType.FIRST_BAY to HomeDiffuserBay(),
            DiffuserBayType.SECOND_BAY to HomeDiffuserBay(fragrance = DataFragranceEntity(id = "f2", name = "Linen")),
        ))
        val viewModel = FirstDiffusionViewModel(RuntimeEnvironment.getApplication())

        viewModel.tryTriggerFirstTimerDiffusion("d1")

        waitFor("the timer to start") { viewModel.firstTimerRequestState.value == FirstTimerRequestState.Started }
        val timer = device.current.timer!!
        assertEquals(DiffuserBayType.SECOND_BAY, timer.bayType)
        // Compared with 2 × 3600 = 7200, so this expects the timer's start and end to be counted
        // in seconds and two hours apart.
        assertEquals(2 * 3600L, timer.endTime - timer.startTime)
        waitFor("the first-diffusion event data") { viewModel.firstDiffusionEventData.value != null }
        // selectedBay is a pair whose first element is the bay type.
        assertEquals(DiffuserBayType.SECOND_BAY, viewModel.firstDiffusionEventData.value!!.selectedBay.first)
        waitFor("the analytics event") { events.isNotEmpty() }
        // single() also fails unless exactly one event was logged.
        assertTrue(events.single() is StartTimerSucceeded)
    }

    @Test
    fun anEmptyDiffuserGetsNoTimer() {
        // The only bay holds no fragrance.
        val device = startWith(mapOf(DiffuserBayType.FIRST_BAY to HomeDiffuserBay()))
        val viewModel = FirstDiffusionViewModel(RuntimeEnvironment.getApplication())

        viewModel.tryTriggerFirstTimerDiffusion("d1")

        waitFor("the request to end") { viewModel.firstTimerRequestState.value == FirstTimerRequestState.Idle }
        // No request reached the fake, so the diffuser's timer stays unset.
        assertEquals(0, device.timerRequests)
        assertNull(viewModel.firstDiffusionEventData.value)
    }

    private companion object {
        /**
         * Makes an implementation that throws on any call with the method's name. Used with `by`
         * delegation, every interface method the fake does not override fails loudly.
         */
        inline fun <reified T : Any> unused(): T =
            Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ -> error("not used: ${m.name}") } as T
    }
}
