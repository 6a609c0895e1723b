/*
 * Wraps the app's AnalyticsRepository in a dynamic proxy that records each logEvent argument and
 * forwards every call to the original, and loads it into Koin. It then builds MainActivity and
 * finds the start request for ApplicationStoppedDetectionService among the intents Robolectric
 * captured. It starts the service with that intent, calls onTaskRemoved, and checks the recorded
 * event keys and that the service stopped itself.
 */
package com.daldevio.android.utility

import android.content.Intent
import com.daldevio.android.StartRunner
import com.daldevio.android.core.MainActivity
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.AnalyticsRepository
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.koin.mp.KoinPlatform
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** MainActivity starts the stopped-detection service; when the user swipes the app's task away, the service logs "Application Closed". */
@RunWith(StartRunner::class)
class AppClosedJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun removingTheTaskLogsTheAppClosedAndStopsTheService() {
        val events = mutableListOf<AnalyticsEvent>()
        // The analytics events are noted here on their way to the app's analytics.
        val analytics = KoinPlatform.getKoin().get<AnalyticsRepository>()
        // The test relies on later lookups of AnalyticsRepository, including the service's,
        // getting this proxy; otherwise events stays empty.
        loadKoinModules(module {
            single<AnalyticsRepository> {
                Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AnalyticsRepository::class.java)) { _, method, args ->
                    if (method.name == "logEvent") events += args!![0] as AnalyticsEvent
                    // args is null for methods without parameters, hence orEmpty(). The logEvent
                    // branch above can use args!! because that method always takes an event.
                    method.invoke(analytics, *args.orEmpty())
                } as AnalyticsRepository
            }
        })
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Pulls nextStartedService until it returns null. first throws if MainActivity never
        // started the detection service.
        val started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
            .first { it.component?.className == ApplicationStoppedDetectionService::class.java.name }
        // The service is driven with the intent MainActivity used, and startCommand(0, 1) passes
        // flags 0 and start id 1.
        val service = Robolectric.buildService(ApplicationStoppedDetectionService::class.java, started).create().startCommand(0, 1).get()

        service.onTaskRemoved(Intent())

        // Only this key may appear, so nothing else may be logged through the proxy between the
        // activity's setup and the task removal.
        assertEquals(listOf("Application Closed"), events.map { it.key })
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
