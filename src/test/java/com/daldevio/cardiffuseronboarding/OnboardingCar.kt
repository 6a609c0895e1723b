package com.daldevio.cardiffuseronboarding

import android.Manifest
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import com.daldevio.android.core.MainActivity
import com.daldevio.base.R
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.bledevice.BleRadio
import standin.bledevice.CarDiffuser
import standin.click
import standin.idle
import standin.launchSignedInMain
import standin.nodes
import standin.waitFor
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

/**
 * The car set-up as a user walks it from the main screen, up to its name step: [car] (a Car Pro) in radio range with Bluetooth
 * allowed and the phone online, a new user signed in ([emailPrefix] as standin.launchSignedInMain takes it), the Car Pro set-up
 * opened, the car paired, its firmware found up to date (or the [update] steps taken from the pairing to the carousel) and the
 * carousel swiped to its last page. Returns the activity.
 */
internal fun carSetupAtNameStep(
    car: CarDiffuser,
    emailPrefix: String,
    update: MainActivity.() -> Unit = { waitFor(getString(R.string.new_continue)); click(getString(R.string.new_continue)) },
): MainActivity {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
    val online = ShadowNetworkCapabilities.newInstance()
    shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
    BleRadio.install(app, car)
    val (main, _) = launchSignedInMain(emailPrefix)
    main.startDiffuserOnboarding(DiffuserModel.PURA_CAR_PRO)
    main.idle()
    main.click(main.getString(R.string.global_continue))
    main.update()
    main.waitFor(main.getString(R.string.car_carousel_position_title))
    main.nodes().first { it.config.getOrNull(SemanticsActions.ScrollToIndex) != null }.config[SemanticsActions.ScrollToIndex].action!!.invoke(3)
    main.waitFor(main.getString(R.string.global_continue))
    main.click(main.getString(R.string.global_continue))
    main.waitFor(main.getString(R.string.set_diffuser_name_button_label))
    return main
}

/** Runs the main looper (the view models work on it) until [done], for at most 20 s. */
internal suspend fun waitFor(done: () -> Boolean) = withTimeout(20_000) {
    while (!done()) { shadowOf(Looper.getMainLooper()).idle(); delay(20) }
}
