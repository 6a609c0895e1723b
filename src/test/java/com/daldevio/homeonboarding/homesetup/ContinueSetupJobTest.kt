package com.daldevio.homeonboarding.homesetup

import com.daldevio.android.StartRunner
import com.daldevio.base.utility.DiffuserModel
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import standin.idle
import standin.launchSignedInMain
import standin.texts

/** Continuing the set-up of a set-up diffuser ("fix now") as MainActivity opens it (changing its Wi-Fi: ChangeWifiJobTest). */
@RunWith(StartRunner::class)
class ContinueSetupJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun fixingASetUpDiffuserOpensTheSetUpAtItsReset() {
        val (main, mac) = launchSignedInMain("fixnow")
        main.openDeviceFixNow(mac, DiffuserModel.PURA_4)
        main.idle()
        assertTrue(main.supportFragmentManager.fragments.single() is HomeSetupFragment)
        // A diffuser already on the account starts at the (soft) reset step, not at the search.
        assertTrue(main.texts().toString(), "Soft reset diffuser header" in main.texts())
    }
}
