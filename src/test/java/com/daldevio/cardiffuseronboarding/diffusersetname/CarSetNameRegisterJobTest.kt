package com.daldevio.cardiffuseronboarding.diffusersetname

import com.daldevio.android.ComposeScreen
import android.Manifest
import android.os.Looper
import com.daldevio.android.StartRunner
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.cardiffuseronboarding.DiffuserOnboardingCarViewModel
import com.daldevio.cardiffuseronboarding.diffusersetupcomplete.DiffuserSafetyUiState
import com.daldevio.cardiffuseronboarding.diffusersetupcomplete.DiffuserSafetyViewModel
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.usersession.UserSessionScope
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.bledevice.BleRadio
import standin.bledevice.CarDiffuser
import standin.signUpAndClaimOfficeDiffuser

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
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        BleRadio.install(app, car)
        signUpAndClaimOfficeDiffuser("car-name")
        val onboarding = DiffuserOnboardingCarViewModel(app).apply {
            diffuserModel = DiffuserModel.PURA_CAR_PRO
            diffuserMACAddress = car.address
        }
        onboarding.connectToDiffuser(car.address)
        waitFor { (onboarding.diffuserConnectionState.value as? BLEDeviceConnectivityState.Connected.Default)?.wasMtuChanged == true }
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
        // The claim's own first list load, left for the main thread, lands before the list is loaded anew.
        ComposeScreen.settle()
        val listed = UserSessionScope.getOrCreateScope().get<DeviceStateRepository>().apply { clearData() }
            .getCarDiffusers().timeout(20, TimeUnit.SECONDS).blockingGet()
            .single { it.diffuserId == car.address.replace(":", "") }
        assertEquals("Road Trip", listed.diffuserName.name.value)
        assertEquals("LAV", listed.bay.code)
    }

    private suspend fun waitFor(done: () -> Boolean) = withTimeout(20_000) {
        while (!done()) { shadowOf(Looper.getMainLooper()).idle(); delay(20) }
    }
}
