package com.daldevio.cardiffuseronboarding.diffuserfragrance

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.daldevio.android.StartRunner
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.cardiffuseronboarding.connectedOnboarding
import com.daldevio.cardiffuseronboarding.waitFor
import com.daldevio.cardiffuseronboarding.diffuserfragrance.car.DiffuserFragranceInfoCarScreenState
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.bledevice.CarDiffuser

/**
 * The onboarding's fragrance step with a cartridge the car cannot read (it reports "NULL"): the step looks up the unknown
 * fragrance ("UKNC") with the server and goes to its unknown-fragrance state, whose help sheet the step shows.
 */
@RunWith(StartRunner::class)
class CarUnknownFragranceJobTest {

    private val car = CarDiffuser().apply { cartridgeCode = "NULL" }

    @After
    fun stop() = stopKoin()

    @Test
    fun anUnreadableCartridgeShowsTheUnknownFragrance() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        // The phone is online (the step looks the cartridge's fragrance up only then).
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        val viewModel = connectedOnboarding(car, "car-unknown")

        // As the step does when it is created on a live connection.
        viewModel.observeCarDiffuserScreenState()
        viewModel.collectFragranceDetails()
        viewModel.executeGetFragranceCartridgeDetailsCommand(viewModel.diffuserConnectionState.value as BLEDeviceConnectivityState.Connected, true, false)

        waitFor { viewModel.carDiffuserFragranceInfoScreenState.value is DiffuserFragranceInfoCarScreenState.UnknownFragranceDetected }
        assertEquals("UKNC", viewModel.diffuserDetailsData.value.fragranceCode)
    }
}
