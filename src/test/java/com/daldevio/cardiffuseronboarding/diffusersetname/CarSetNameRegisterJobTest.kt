package com.daldevio.cardiffuseronboarding.diffusersetname

import com.daldevio.android.StartRunner
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.cardiffuseronboarding.connectedOnboarding
import com.daldevio.cardiffuseronboarding.waitFor
import com.daldevio.cardiffuseronboarding.diffusersetupcomplete.DiffuserSafetyUiState
import com.daldevio.cardiffuseronboarding.diffusersetupcomplete.DiffuserSafetyViewModel
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.usersession.UserSessionScope
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import standin.bledevice.CarDiffuser

/**
 * The name step's name goes with the registration: after the safety message the car is registered on the server under
 * that name, is told over Bluetooth that it is onboarded, and the account then lists it.
 */
@RunWith(StartRunner::class)
class CarSetNameRegisterJobTest {

    private val car = CarDiffuser().apply { cartridgeCode = "LAV"; cartridgeId = "R-1"; cartridgeRuntime = 60 }

    @After
    fun stop() = stopKoin()

    @Test
    fun theNamedCarIsRegisteredAndListed() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val onboarding = connectedOnboarding(car, "car-name")
        // The versions the pairing step read from the car; the name as the name step's Save leaves it.
        onboarding.updateDiffuserDetailsData(onboarding.diffuserDetailsData.value.copy(fw = car.firmware, hw = car.hardware, fragranceCode = "LAV"))
        onboarding.diffuserName = "Road Trip"

        // As the safety step's destination hands the onboarding's data on, and its Agree and continue.
        val safety = DiffuserSafetyViewModel(app).apply {
            diffuserMACAddress = onboarding.diffuserMACAddress
            updateDiffuserDetailsData(onboarding.diffuserDetailsData.value)
            diffuserName = onboarding.diffuserName
            diffuserModel = DiffuserModel.PURA_CAR_PRO
        }
        safety.observeStates()
        safety.startOnboardCarDiffuser(safety.diffuserDetailsData.value.hw, DiffuserModel.PURA_CAR_PRO)

        waitFor { safety.diffuserSafetyUiState.value == DiffuserSafetyUiState.OnboardingComplete }
        assertTrue(car.onboarded)
        // The list is loaded anew; an older one (the set-up's own loads race this one) can still be published first, so it is read until the car is in it.
        val devices = UserSessionScope.getOrCreateScope().get<DeviceStateRepository>().apply { clearData() }
        fun carsListed() = devices.getCarDiffusers().timeout(20, TimeUnit.SECONDS).blockingGet()
        waitFor { carsListed().any { it.diffuserId == car.address.replace(":", "") } }
        val listed = carsListed().single { it.diffuserId == car.address.replace(":", "") }
        assertEquals("Road Trip", listed.diffuserName.name.value)
        assertEquals("LAV", listed.bay.code)
    }
}
