/*
 * Drives HomeSetupDiffuserConfigUseCase over a HomeSetupDiffuserConfigController built from
 * reflection proxies, where the BLE manager's device subscription fails at GET_WIFI_STATUS with
 * WrongWifiPasswordException. Every proxy call is logged by name into one shared list, and
 * disconnectBle also opens a latch. After the run the test checks the emitted events, the
 * failure's step and cause, how often the subscription was asked for, that the link was released,
 * and that no pre-claim or Wi-Fi call reached the repositories.
 */
package com.daldevio.homeonboarding.homesetup.api

import android.app.Application
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.rx.RxSchedulerProvider
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.Value
import com.daldevio.bluetoothapi.blemanager.BleManager
import com.daldevio.bluetoothapi.common.entity.BleDeviceConfigStepEnum
import com.daldevio.bluetoothapi.common.entity.exception.BleDeviceConfigException
import com.daldevio.bluetoothapi.common.entity.exception.WrongWifiPasswordException
import com.daldevio.datasources.repositories.DeviceOnboardingRepository
import com.daldevio.datasources.repositories.DeviceSetupRepository
import com.daldevio.homeonboarding.common.WifiAccessPoint
import com.daldevio.homeonboarding.common.api.DeviceHardwareData
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Sending Wi-Fi credentials to a home diffuser: when the diffuser answers the Wi-Fi status request
 * with "wrong password", the set-up ends at GET_WIFI_STATUS with that cause, is not retried, and the
 * diffuser is never claimed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WifiCredentialsStepTest {

    /**
     * Koin is started inside the test, so it is stopped after each one; a later startKoin fails
     * while a context is still running.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun wrongPasswordEndsTheSetUpAtTheWifiStatusStep() {
        // The only Koin binding is the scheduler provider, with io, main and computation all
        // mapped to trampoline, which runs each task on the thread that schedules it instead of on
        // a pool.
        startKoin {
            modules(module {
                single<RxSchedulerProvider> {
                    object : RxSchedulerProvider {
                        override fun io() = Schedulers.trampoline()
                        override fun main() = Schedulers.trampoline()
                        override fun computation() = Schedulers.trampoline()
                    }
                }
            })
        }
        // Appended to from whichever thread calls the proxies, so a copy-on-write list keeps the
        // appends and the later counts consistent.
        val calls = CopyOnWriteArrayList<String>()
        // Opened by the disconnectBle answer, so the check at the end can wait up to five seconds
        // for the release instead of assuming it happened when the events ended.
        val released = CountDownLatch(1)
        // The diffuser's answer to the BluFi Wi-Fi status request after it tried the password.
        val bleManager = fake<BleManager>(calls) { name ->
            when (name) {
                "subscribeToDevice" -> Observable.error<Any>(BleDeviceConfigException(BleDeviceConfigStepEnum.GET_WIFI_STATUS, WrongWifiPasswordException()))
                "disconnectBle" -> null.also { released.countDown() }
                else -> null
            }
        }
        // Both repositories answer null to every call; only their logged call names matter, as the
        // record of what was sent to them.
        val controller = HomeSetupDiffuserConfigController(
            bleManager,
            fake<DeviceOnboardingRepository>(calls) { null },
            fake<DeviceSetupRepository>(calls) { null },
        )
        // test() subscribes a TestObserver and awaitDone blocks at most ten seconds for the stream
        // to end; values() keeps only onNext items, so the failure is read below as a Fail item,
        // not as an onError.
        val events = HomeSetupDiffuserConfigUseCase(controller).run(
            HomeSetupDiffuserConfigUseCase.RequestValues(
                userId = "user-1",
                hardwareData = DeviceHardwareData(
                    deviceMacAddress = "A0B1C2D3E4F5",
                    deviceBleAddress = "A0:B1:C2:D3:E4:F7",
                    hwVersion = DiffuserVersion(1, 0),
                    fwVersion = DiffuserVersion(1, 0),
                    deviceType = DiffuserModel.PURA_MINI,
                ),
                wifiAccessPoint = WifiAccessPoint("Home", "wrong-password", true, -50),
                isChangingWifi = false,
            )
        ).test().awaitDone(10, TimeUnit.SECONDS).values()

        // Type arguments are erased at run time, so the filter matches any Value and the map
        // relies on the ResponseValue shape; each item yields the step it reports as finished.
        val steps = events.filterIsInstance<Value<HomeSetupDiffuserConfigUseCase.ResponseValue>>()
            .map { it.responseValues.configurationInfo.finishedConfigStep }
        // Only the starting step is reported before the failure, so no step after INITIAL counts
        // as done.
        assertEquals(listOf(BleDeviceConfigStepEnum.INITIAL), steps)
        // The last item must be a Fail holding a BleDeviceConfigException; either cast throws if
        // the stream ended any other way.
        val error = (events.last() as Fail).throwable as BleDeviceConfigException
        assertEquals(BleDeviceConfigStepEnum.GET_WIFI_STATUS, error.configurationStep)
        assertTrue(error.exception is WrongWifiPasswordException)
        // One attempt only, the link is released, and nothing reached the back end.
        assertEquals(1, calls.count { it == "subscribeToDevice" })
        // await returns false if the latch is still closed after five seconds, which fails the
        // check.
        assertTrue(released.await(5, TimeUnit.SECONDS))
        // Neither the pre-claim nor the Wi-Fi call appears among the logged names on any proxy.
        assertTrue(calls.none { it == "preclaimDevice" || it == "setWifi" })
    }

    /**
     * Proxy for interface T whose handler logs each method name, then returns answer(name);
     * crossinline is needed because answer is called inside the handler lambda, not inlined.
     * Object methods routed through the proxy are logged too.
     */
    private inline fun <reified T> fake(calls: MutableList<String>, crossinline answer: (String) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ ->
            calls += m.name
            answer(m.name)
        } as T
}
