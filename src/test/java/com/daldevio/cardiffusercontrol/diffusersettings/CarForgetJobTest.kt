/*
 * Forgets a car through the controller directly and checks that both the local lists and the
 * screen state follow. The account starts with an office diffuser. The device data observer is
 * started, and the test waits until the office owner's feed is open before the car is onboarded.
 * After the car shows up in the local car list, the controller forgets it by its colon-free id.
 * The test then waits for UnClaimComplete and an empty car list, and checks that the office
 * diffuser remains.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import android.os.Looper
import com.daldevio.android.StartRunner
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.cardiffusercontrol.CarDiffuserController
import com.daldevio.datasources.entity.OnboardCarDiffuser
import com.daldevio.datasources.repositories.CarDiffuserRepository
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.usersession.UserSessionScope
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.Feed
import standin.server.State
import standin.signUpAndClaimOfficeDiffuser

/** The settings' "forget diffuser" sheet: the car is taken off the account on the server and leaves the app's list. */
@RunWith(StartRunner::class)
class CarForgetJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun aForgottenCarLeavesTheAccount() = runBlocking {
        val office = signUpAndClaimOfficeDiffuser("car-forget")
        val session = UserSessionScope.getOrCreateScope()
        session.get<DeviceStateRepository>().startDataObserver()
        // getValue throws if State.owners has no entry for the office diffuser.
        waitFor { Feed.isOpen(State.owners.getValue(office)) }
        // This fixed id with colons inserted every two characters is the MAC address set below, so
        // stripping the colons on forget gives this id back.
        val carId = "C0FFEE654321"
        session.get<CarDiffuserRepository>().onboardCarDiffuser(
            OnboardCarDiffuser("1", carId, "9.2.0", "2.0.0", "Road Trip", System.currentTimeMillis(), 0, "LAV", "R-7", "PC654321"),
        )
        val state = session.get<DeviceStateRepository>()
        // Each poll blocks on the Rx single for up to 20 seconds. If it times out there,
        // blockingGet rethrows the error and the test fails.
        waitFor { state.getCarDiffusers().timeout(20, TimeUnit.SECONDS).blockingGet().isNotEmpty() }
        val controller = CarDiffuserController(RuntimeEnvironment.getApplication(), carId).apply { diffuserMACAddress = "C0:FF:EE:65:43:21" }

        // As the forget sheet's button does.
        controller.forgetOnBoardedCarDiffuser(controller.diffuserMACAddress.replace(":", ""))

        waitFor { controller.carDiffuserScreenState.value == BLECarDiffuserScreenState.UnClaimComplete }
        waitFor { state.getCarDiffusers().timeout(20, TimeUnit.SECONDS).blockingGet().isEmpty() }
        // Only the office diffuser should be left, so the size must be exactly one.
        assertEquals(1, state.getDiffusers().blockingGet().size)
    }

    /**
     * Polls every 20 ms and idles the main looper on each pass. It throws
     * TimeoutCancellationException after 20 seconds.
     */
    private suspend fun waitFor(done: () -> Boolean) = withTimeout(20_000) {
        while (!done()) { shadowOf(Looper.getMainLooper()).idle(); delay(20) }
    }
}
