/*
 * Wraps the app's AnalyticsRepository so logged events are recorded, puts the phone online and the
 * car in radio range, and signs a new user in. It then walks the Car Pro set-up from pairing
 * through the up-to-date step to the carousel and taps its close button. The only check is on the
 * recorded events: none may be a CarouselContinueTapped. The wrapper has to be loaded before the
 * main screen is launched, so the screens get it from Koin in place of the original.
 */
package com.daldevio.cardiffuseronboarding.diffuserupdate

import android.Manifest
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.daldevio.android.StartRunner
import com.daldevio.base.R
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.analytics.CarouselContinueTapped
import com.daldevio.base.utility.DiffuserModel
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.koin.mp.KoinPlatform
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.bledevice.BleRadio
import standin.bledevice.CarDiffuser
import standin.click
import standin.idle
import standin.launchSignedInMain
import standin.waitFor

/** The carousel after the up-to-date check, closed (a class of its own: one Bluetooth set-up per JVM). */
@RunWith(StartRunner::class)
class CarCarouselCloseJobTest {

    private val car = CarDiffuser()

    @After
    fun stop() = stopKoin()

    /** The close button is not logged as a continue tap. */
    @Test
    fun closingTheCarouselIsNotLoggedAsAContinue() {
        // The repository already in the graph is kept as the delegate, so every member except
        // logEvent behaves as before.
        val real = KoinPlatform.getKoin().get<AnalyticsRepository>()
        val events = CopyOnWriteArrayList<AnalyticsEvent>()
        loadKoinModules(module { single<AnalyticsRepository> { object : AnalyticsRepository by real { override fun logEvent(event: AnalyticsEvent) { events += event } } } })
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        BleRadio.install(app, car)
        val (main, _) = launchSignedInMain("car-carousel")
        main.startDiffuserOnboarding(DiffuserModel.PURA_CAR_PRO)
        main.idle()
        // Continue on the pairing step, then the up-to-date step's continue, the same path
        // carSetupAtNameStep takes by default.
        main.click(main.getString(R.string.global_continue))
        main.waitFor(main.getString(R.string.new_continue))
        main.click(main.getString(R.string.new_continue))
        main.waitFor(main.getString(R.string.car_carousel_position_title))
        main.click(main.getString(R.string.cd_global_btn_close))
        // The star projection matches CarouselContinueTapped whatever its type argument; the
        // events list is the failure message, so a failure shows what was logged.
        assertFalse(events.toString(), events.any { it is CarouselContinueTapped<*> })
    }
}
