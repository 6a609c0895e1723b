package com.daldevio.carbase.viewmodel

import android.os.Looper
import com.daldevio.android.StartRunner
import com.daldevio.cardiffusercontrol.CarDiffuserController
import com.daldevio.carbase.entities.BatteryEventType
import com.daldevio.datasources.entity.OnboardCarDiffuser
import com.daldevio.datasources.repositories.CarDiffuserRepository
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.usersession.UserSessionScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.Feed
import standin.server.State
import standin.signUpAndClaimOfficeDiffuser

/** A car's battery event, as the control screen logs it when the car starts charging, reaches the server in a batch and comes back into the app's car. */
@RunWith(StartRunner::class)
class CarBatchEventsJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun aBatteryEventReachesTheServerAndTheAppsCar() = runBlocking {
        val office = signUpAndClaimOfficeDiffuser("car-events")
        val session = UserSessionScope.getOrCreateScope()
        session.get<DeviceStateRepository>().startDataObserver()
        waitFor { Feed.isOpen(State.owners.getValue(office)) }
        val carId = "C0FFEE123456"
        session.get<CarDiffuserRepository>().onboardCarDiffuser(
            OnboardCarDiffuser("1", carId, "9.2.0", "2.0.0", "Road Trip", System.currentTimeMillis(), 0, "LAV", "R-7", "PC123456"),
        )
        // The car's control screen opens once the app's list holds the car (the list loads anew when the car is added).
        val state = session.get<DeviceStateRepository>()
        waitFor { !state.getCarDiffuser(carId).blockingGet().isEmpty() }
        val controller = CarDiffuserController(RuntimeEnvironment.getApplication(), carId).apply { diffuserMACAddress = "C0:FF:EE:12:34:56" }

        controller.logCarDiffuserBatteryEvent(carId, 42, BatteryEventType.START_CHARGING)

        waitFor {
            State.userByUid(State.owners.getValue(carId))!!.devices.getValue(carId).get("batteryRemaining")?.asInt == 42 &&
                state.getCarDiffuser(carId).blockingGet().let { !it.isEmpty() && it.get().batteryRemaining == 42 }
        }
    }

    private suspend fun waitFor(done: () -> Boolean) = withTimeout(20_000) {
        while (!done()) { shadowOf(Looper.getMainLooper()).idle(); delay(20) }
    }
}
