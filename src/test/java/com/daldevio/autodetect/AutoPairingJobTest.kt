package com.daldevio.autodetect

import android.Manifest
import com.daldevio.android.StartRunner
import com.daldevio.base.utility.DiffuserModel
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.bledevice.BleRadio
import standin.bledevice.HomeDiffuser
import standin.click
import standin.launchSignedInMain
import standin.waitFor
import unnamed.R

/** Diffusers tab -> "+" (Bluetooth allowed): the scan finds a new diffuser nearby and offers to set it up. */
@RunWith(StartRunner::class)
class AutoPairingJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun theAddButtonScansAndOffersTheNearbyDiffuser() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        BleRadio.install(app, HomeDiffuser())
        val (main, _) = launchSignedInMain("pairing")

        main.click(main.getString(R.string.fragment_rooms_add_diffuser))
        main.waitFor(DiffuserModel.PURA_4.modelName)
        main.waitFor(main.getString(R.string.diffuser_list_empty_set_up_diffuser_button))
    }
}
