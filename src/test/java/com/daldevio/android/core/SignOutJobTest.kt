package com.daldevio.android.core

import com.daldevio.android.R
import com.daldevio.android.StartRunner
import com.daldevio.aws.user.AwsUserManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.mp.KoinPlatform
import standin.click
import standin.idle
import standin.launchSignedInMain
import standin.mainFragment
import standin.waitFor

/** Settings tab -> sign out (confirmed), as the main screen joins it: the activity's AuthStateViewModel signs the user out of Cognito and back to sign-in. */
@RunWith(StartRunner::class)
class SignOutJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun signingOutFromTheSettingsTabEndsTheCognitoSession() {
        val (main, _) = launchSignedInMain("signout")
        val logout = main.mainFragment()!!.coreViewModel.logoutStatus
        main.waitFor(main.getString(R.string.title_settings))
        main.click(main.getString(R.string.title_settings))
        main.waitFor(main.getString(R.string.dialog_sign_out_title))
        main.click(main.getString(R.string.dialog_sign_out_title))
        main.click(main.getString(R.string.sign_out))

        val end = System.currentTimeMillis() + 20_000
        while (logout.value?.peekContent() != LogoutEvent.COMPLETE) {
            check(System.currentTimeMillis() < end) { "logout not complete: ${logout.value?.peekContent()}" }
            main.idle()
        }
        assertNull(runBlocking { KoinPlatform.getKoin().get<AwsUserManager>().getCurrentUser() })
        // Back to sign-in: the main activity restarts from a cold open.
        assertTrue(main.isFinishing)
    }
}
