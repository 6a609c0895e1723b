package com.daldevio.android.core

import com.daldevio.android.StartRunner
import com.daldevio.aws.user.AwsUserManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.mp.KoinPlatform
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import standin.signUpAndClaimOfficeDiffuser

/**
 * The signed-in session as the main activity's AuthStateViewModel keeps it: the Cognito user is applied; when the session
 * ends the app logs out and goes back to sign-in.
 */
@RunWith(StartRunner::class)
class AuthSessionJobsTest {

    private val aws get() = KoinPlatform.getKoin().get<AwsUserManager>()

    @After
    fun stop() {
        runBlocking { aws.signOut() }
        stopKoin()
    }

    private fun <T> awaitValue(what: () -> T, done: (T) -> Boolean): T {
        val end = System.currentTimeMillis() + 60_000
        while (true) {
            val value = what()
            if (done(value)) return value
            check(System.currentTimeMillis() < end) { "timed out; last $value" }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    /** Signed in, the activity's view model observes the session and applies the user. */
    private fun observedSession(): AuthStateViewModel {
        signUpAndClaimOfficeDiffuser("session")
        val email = runBlocking { aws.getCurrentUser()!!.email }
        val model = AuthStateViewModel(RuntimeEnvironment.getApplication())
        model.observeAuthState()
        awaitValue({ model.authState.value }) { !it.isLoading && it.email == email }
        return model
    }

    @Test
    fun theSessionIsKeptAndItsEndLeadsBackToSignIn() {
        val model = observedSession()
        // The Cognito session ends outside the screens (its tokens are refused and the client signs out).
        runBlocking { aws.signOut() }
        awaitValue({ model.logoutStatus.value?.peekContent() }) { it == LogoutEvent.COMPLETE }
    }
}
