package com.daldevio.cardiffuseronboarding

import android.Manifest
import android.os.Looper
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.bledevice.BleRadio
import standin.bledevice.CarDiffuser
import standin.signUpAndClaimOfficeDiffuser

/**
 * The car onboarding's start: [car] (a Car Pro) in radio range with Bluetooth allowed, a new user signed up and in with the
 * "Office" diffuser ([emailPrefix] as standin.signUpAndClaimOfficeDiffuser takes it), and the onboarding's view model for the
 * car, connected over Bluetooth as the pairing step connects it (its MTU changed).
 */
internal suspend fun connectedOnboarding(car: CarDiffuser, emailPrefix: String): DiffuserOnboardingCarViewModel {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    BleRadio.install(app, car)
    signUpAndClaimOfficeDiffuser(emailPrefix)
    val viewModel = DiffuserOnboardingCarViewModel(app).apply {
        diffuserModel = DiffuserModel.PURA_CAR_PRO
        diffuserMACAddress = car.address
    }
    viewModel.connectToDiffuser(car.address)
    waitFor { (viewModel.diffuserConnectionState.value as? BLEDeviceConnectivityState.Connected.Default)?.wasMtuChanged == true }
    return viewModel
}

/** Runs the main looper (the view models work on it) until [done], for at most 20 s. */
internal suspend fun waitFor(done: () -> Boolean) = withTimeout(20_000) {
    while (!done()) { shadowOf(Looper.getMainLooper()).idle(); delay(20) }
}
