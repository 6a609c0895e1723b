/*
 * Points a fresh Koin graph at StandInServer for every test: the base, AWS and user-session
 * generated modules, a network module built on the server's URL, and a hand-written module with
 * the auth repository, the use cases and an event-recording analytics repository. Each test builds
 * a screen's view model directly, calls one of its actions, and polls its state with awaitValue.
 * Emailed codes are read from AccountStore. Addresses carry random UUIDs, so no two tests share an
 * account. Teardown signs out and stops Koin, and the server stops once, after the whole class.
 */
package com.daldevio.auth

import android.app.Application
import com.daldevio.auth.authmethods.AuthMethodsScreenUiState
import com.daldevio.auth.authmethods.AuthMethodsViewModel
import com.daldevio.auth.authmethods.VerifyEmailAccountUseCase
import com.daldevio.auth.changepassword.AuthChangePasswordViewModel
import com.daldevio.auth.changepassword.ChangePasswordEvent
import com.daldevio.auth.common.SignInUseCase
import com.daldevio.auth.confirmaccount.ConfirmAccountViewModel
import com.daldevio.auth.navigation.AuthBaseNavigationCommand
import com.daldevio.auth.createaccount.CreateAccountFlowData
import com.daldevio.auth.createaccount.CreateAccountFormData
import com.daldevio.auth.createaccount.CreateAccountScreenUiState
import com.daldevio.auth.createaccount.CreateAccountViewModel
import com.daldevio.auth.createaccount.CreateEmailAccountUseCase
import com.daldevio.auth.enterpassword.EnterPasswordScreenUiState
import com.daldevio.auth.enterpassword.EnterPasswordScreenViewModel
import com.daldevio.auth.forgotpassword.AuthForgotPasswordViewModel
import com.daldevio.auth.verifyemail.ConfirmEmailUseCase
import com.daldevio.auth.verifyemail.GetEmailCustomerDataUseCase
import com.daldevio.auth.verifyemail.ResendVerificationCodeNewUseCase
import com.daldevio.auth.verifyemail.VerifyEmailAction
import com.daldevio.auth.verifyemail.VerifyEmailOpUiState
import com.daldevio.auth.verifyemail.VerifyEmailViewModel
import com.daldevio.aws.user.AwsUserManager
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.entities.MobileApiData
import com.daldevio.base.utility.UserManager
import com.daldevio.datasources.entity.CreateEmailAccountAuthData
import com.daldevio.datasources.entity.CreateEmailAccountData
import com.daldevio.datasources.entity.auth.VerifyEmailAccountResult
import com.daldevio.datasources.repositories.AuthRepository
import com.daldevio.datasources.repositories.impl.AuthRepositoryImpl
import com.daldevio.datasources.usecase.ConfirmForgotPasswordUseCase
import com.daldevio.datasources.usecase.ForgotPasswordUseCase
import com.daldevio.datasources.usecase.SignOutUseCase
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.auth.verifyemail.ResendCodeOpUiState
import com.google.firebase.FirebaseApp
import java.lang.reflect.Proxy
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module
import org.koin.ksp.generated.Com_daldevio_aws_di_AwsKoinModule
import org.koin.ksp.generated.Com_daldevio_base_di_BaseKoinModule
import org.koin.ksp.generated.getCom_daldevio_usersession_di_UserSessionKoinModule
import org.koin.mp.KoinPlatform
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import standin.AccountStore
import standin.server.StandInServer
import unnamed.networkModule

/**
 * The sign-in screens' view models against the stand-in sign-in and back end: email + password sign-in
 * (and a wrong password), the emailed sign-up code (and a wrong one), a forgotten password reset with its code.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthJobsTest {

    /**
     * Every account newAccount creates uses this password, so sign-in tests can reuse it.
     */
    private val password = "Secret-123"
    /**
     * A getter, since Robolectric provides a new application for each test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The returned base URL serves as both URLs of MobileApiData below.
        val baseUrl = StandInServer.start()
        // Initializing the default FirebaseApp a second time throws, so it is set up only when
        // absent.
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        startKoin {
            androidContext(app)
            modules(
                module { single(named("appId")) { "test-app" } },
                Com_daldevio_base_di_BaseKoinModule,
                Com_daldevio_aws_di_AwsKoinModule,
                getCom_daldevio_usersession_di_UserSessionKoinModule(),
                networkModule(MobileApiData(4, baseUrl, baseUrl), UserManager),
                // As the generated auth and datasources modules declare them.
                module {
                    // The four get() calls resolve the constructor's parameters from the modules
                    // listed above.
                    single { AuthRepositoryImpl(get(), get(), get(), get()) } bind AuthRepository::class
                    // The screens' analytics events, kept here instead of going to Segment.
                    single<AnalyticsRepository> {
                        // Every call returns null. Only logEvent leaves a trace, by adding its
                        // first argument to events. That field is declared below but is already
                        // initialized when setUp runs, because fields are set when the instance is
                        // constructed.
                        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AnalyticsRepository::class.java)) { _, method, args ->
                            if (method.name == "logEvent") events += args[0] as AnalyticsEvent
                            null
                        } as AnalyticsRepository
                    }
                    // factory gives a new use case on each lookup, so every view model gets its
                    // own.
                    factory { SignInUseCase(get()) }
                    factory { VerifyEmailAccountUseCase(get()) }
                    factory { CreateEmailAccountUseCase(get()) }
                    factory { ConfirmEmailUseCase(get()) }
                    factory { GetEmailCustomerDataUseCase(get()) }
                    factory { ResendVerificationCodeNewUseCase(get()) }
                    factory { ForgotPasswordUseCase(get()) }
                    factory { ConfirmForgotPasswordUseCase(get()) }
                    factory { SignOutUseCase(get()) }
                },
            )
        }
        // Crashlytics (started by the base module) would end the JVM on an uncaught coroutine error; report it instead.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught = e }
    }

    @Volatile private var uncaught: Throwable? = null
    private val events = mutableListOf<AnalyticsEvent>()

    @After
    fun tearDown() {
        // Runs even in tests that never signed in, so no test leaves the AWS user manager signed
        // in.
        runBlocking { KoinPlatform.getKoin().get<AwsUserManager>().signOut() }
        stopKoin()
    }

    companion object {
        @JvmStatic
        @AfterClass
        fun stopServer() = StandInServer.stop()
    }

    /**
     * Looked up on each use, because each test starts a new Koin.
     */
    private val auth get() = KoinPlatform.getKoin().get<AuthRepository>()

    /** An account made as the sign-up screens make it (email check, emailed code, create user). */
    private fun newAccount(): String = runBlocking {
        val email = "auth-${UUID.randomUUID()}@example.com"
        // A fresh UUID address must need confirmation; if the result were any other kind, the cast
        // would throw.
        val check = auth.verifyEmailAccount(email) as VerifyEmailAccountResult.EmailConfirmationNeeded
        // The code is read directly from AccountStore; the !! fails if no code was sent to this
        // address.
        val code = AccountStore.codeSentTo(email)!!
        auth.confirmEmail(email, check.sessionId, code)
        // The same session id and code that confirmed the email also authorize creating the user.
        auth.createEmailUser(CreateEmailAccountData(CreateEmailAccountAuthData(check.sessionId, code), email, password, "Ada", "Lovelace"))
        email
    }

    /**
     * Polls what() until done accepts a value, then returns that value. The checks run in order:
     * an accepted value wins even if an error was caught meanwhile; then any uncaught error is
     * rethrown with the last value; then the 20 s deadline applies. Each round advances the main
     * looper's clock by 50 ms. For example, a 200 ms main-thread delay is passed after about four
     * rounds.
     */
    private fun <T> awaitValue(what: () -> T, done: (T) -> Boolean): T {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            val value = what()
            if (done(value)) return value
            uncaught?.let { throw AssertionError("uncaught error; last $value", it) }
            check(System.currentTimeMillis() < end) { "timed out; last $value" }
            // Main-thread delays (the flag load after sign-in) run on the looper's clock.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            // The real sleep lets work on background threads progress between rounds.
            Thread.sleep(20)
        }
    }

    @Test
    fun signInWithEmailAndPassword() {
        val model = EnterPasswordScreenViewModel(app, newAccount())
        model.signIn(password)
        awaitValue({ model.uiState.value }) { it is EnterPasswordScreenUiState.Success }
    }

    @Test
    fun aWrongPasswordShowsTheInvalidCredentialsError() {
        val model = EnterPasswordScreenViewModel(app, newAccount())
        model.signIn("Wrong-456")
        val error = awaitValue({ model.uiState.value }) { it is EnterPasswordScreenUiState.Error } as EnterPasswordScreenUiState.Error
        // Compares against the localized string, so the view model must choose this exact
        // resource.
        assertEquals(app.getString(R.string.error_auth_invalid_credentials), error.errorMessage)
    }

    @Test
    fun verifyTheEmailWithTheSentCodeAfterAWrongOne() {
        val email = "new-${UUID.randomUUID()}@example.com"
        val check = runBlocking { auth.verifyEmailAccount(email) } as VerifyEmailAccountResult.EmailConfirmationNeeded
        val code = AccountStore.codeSentTo(email)!!
        val model = VerifyEmailViewModel(app, email, check.sessionId)

        // Picks a code certain to be wrong: if the sent code is "000000", "111111" is tried
        // instead.
        model.confirmEmail(if (code == "000000") "111111" else "000000")
        val invalid = awaitValue({ model.verifyEmailOpUiState.value }) { it is VerifyEmailOpUiState.InvalidCodeErrorState }
        // A wrong code in a live session must not be reported as an expired session.
        assertTrue(!(invalid as VerifyEmailOpUiState.InvalidCodeErrorState).isSessionExpired)

        model.confirmEmail(code)
        val confirmed = awaitValue({ model.verifyEmailOpUiState.value }) { it is VerifyEmailOpUiState.EmailConfirmedState }
        assertTrue((confirmed as VerifyEmailOpUiState.EmailConfirmedState).nextAction is VerifyEmailAction.CreateAccountAction)
        // The confirmed state carries the accepted code forward for the account-creation step.
        assertEquals(code, confirmed.code)
    }

    @Test
    fun aCodeForAnExpiredSessionAsksForANewCode() {
        val email = "expired-${UUID.randomUUID()}@example.com"
        runBlocking { auth.verifyEmailAccount(email) }
        // The session id was never issued, so even the real code sent to this address is refused,
        // and flagged as an expired session.
        val model = VerifyEmailViewModel(app, email, "no-such-session")

        model.confirmEmail(AccountStore.codeSentTo(email)!!)
        val invalid = awaitValue({ model.verifyEmailOpUiState.value }) { it is VerifyEmailOpUiState.InvalidCodeErrorState }
        assertTrue((invalid as VerifyEmailOpUiState.InvalidCodeErrorState).isSessionExpired)
    }

    @Test
    fun aResentCodeReplacesTheFirstOne() {
        val email = "resend-${UUID.randomUUID()}@example.com"
        val check = runBlocking { auth.verifyEmailAccount(email) } as VerifyEmailAccountResult.EmailConfirmationNeeded
        val first = AccountStore.codeSentTo(email)!!
        val model = VerifyEmailViewModel(app, email, check.sessionId)

        model.resendCode()
        awaitValue({ model.resendCodeOpUiState.value }) { it == ResendCodeOpUiState.CodeResent }
        val second = AccountStore.codeSentTo(email)!!
        // If the resend produced the same code, the old-code check is skipped, since that code is
        // still valid.
        if (second != first) {
            model.confirmEmail(first)
            awaitValue({ model.verifyEmailOpUiState.value }) { it is VerifyEmailOpUiState.InvalidCodeErrorState }
        }
        model.confirmEmail(second)
        awaitValue({ model.verifyEmailOpUiState.value }) { it is VerifyEmailOpUiState.EmailConfirmedState }
    }

    @Test
    fun signingOutFromConfirmAccountEndsTheSessionAndMovesOn() {
        val email = newAccount()
        val signIn = EnterPasswordScreenViewModel(app, email)
        signIn.signIn(password)
        awaitValue({ signIn.uiState.value }) { it is EnterPasswordScreenUiState.Success }
        val aws = KoinPlatform.getKoin().get<AwsUserManager>()
        assertTrue(runBlocking { aws.isSignedIn() })

        val model = ConfirmAccountViewModel(app)
        // Sign-in state is checked only after the navigation command arrives.
        model.signOutAndNavigate(AuthBaseNavigationCommand.ToAuthMethods(), DefaultScreenViewedEvent("Confirm Account Screen"))
        awaitValue({ model.onNavigationCommand.value }) { it is AuthBaseNavigationCommand.ToAuthMethods }
        assertTrue(!runBlocking { aws.isSignedIn() })
    }

    @Test
    fun theEmailCheckTellsANewAddressFromAnAccount() {
        val model = AuthMethodsViewModel(app)
        val email = "check-${UUID.randomUUID()}@example.com"
        // The address is padded with spaces, and the check must still treat it as a new address.
        model.verifyEmail(" $email ")
        val new = awaitValue({ model.uiState.value }) { it is AuthMethodsScreenUiState.EmailAccountVerificationSuccessful }
        assertTrue((new as AuthMethodsScreenUiState.EmailAccountVerificationSuccessful).result is VerifyEmailAccountResult.EmailConfirmationNeeded)

        // Clears the first success, so the next awaitValue cannot match the result for the new
        // address.
        model.resetUiState()
        model.verifyEmail(newAccount())
        val known = awaitValue({ model.uiState.value }) { it is AuthMethodsScreenUiState.EmailAccountVerificationSuccessful }
        assertTrue((known as AuthMethodsScreenUiState.EmailAccountVerificationSuccessful).result is VerifyEmailAccountResult.AccountExists)
    }

    @Test
    fun createAnAccountAfterTheEmailCodeAndGetSignedIn() {
        val email = "create-${UUID.randomUUID()}@example.com"
        val check = runBlocking { auth.verifyEmailAccount(email) } as VerifyEmailAccountResult.EmailConfirmationNeeded
        val code = AccountStore.codeSentTo(email)!!
        runBlocking { auth.confirmEmail(email, check.sessionId, code) }
        val model = CreateAccountViewModel(app, CreateAccountFlowData.EmailPassword(email, check.sessionId, code, null))

        model.createAccount(CreateAccountFormData.EmailPasswordFormData("Grace", "Hopper", password))
        // Equality comparison, so UserSignedIn must be this exact value.
        awaitValue({ model.uiState.value }) { it == CreateAccountScreenUiState.UserSignedIn }
        // AccountStore must hold the first name given in the form, not the earlier "Ada" default.
        assertEquals("Grace", AccountStore.accountFor(email)!!.firstName)
    }

    @Test
    fun resetAForgottenPasswordWithTheEmailedCodeAndSignIn() {
        val email = newAccount()
        val forgot = AuthForgotPasswordViewModel(app)
        forgot.sendForgotPasswordCode(email)
        // onConfirmationCodeSent holds the address once the reset code has been sent.
        awaitValue({ forgot.onConfirmationCodeSent.value }) { it == email }

        val reset = AuthChangePasswordViewModel(app, email)
        // takeIf keeps "000000" unless it is the sent code, in which case "111111" is used, so
        // this code is always wrong.
        reset.resetPassword(unnamed.UserChangePasswordData("Newer-789", "000000".takeIf { it != AccountStore.codeSentTo(email) } ?: "111111"))
        awaitValue({ reset.onChangePasswordEvent.value }) { it == ChangePasswordEvent.CodeInvalid }
        // Clears the event, so the next awaitValue waits for a new one instead of matching
        // CodeInvalid again.
        reset.onEventHandled()

        reset.resetPassword(unnamed.UserChangePasswordData("Newer-789", AccountStore.codeSentTo(email)!!))
        val changed = awaitValue({ reset.onChangePasswordEvent.value }) { it is ChangePasswordEvent.PasswordChanged }
        reset.onEventHandled()
        // Signs in with the new password that the PasswordChanged event carries.
        reset.signIn(email, (changed as ChangePasswordEvent.PasswordChanged).newPassword)
        awaitValue({ reset.onChangePasswordEvent.value }) { it == ChangePasswordEvent.SignIn }
    }

    @Test
    fun anExpiredResetCodeIsRenewedAndTheNewCodeSetsThePassword() {
        val email = newAccount()
        val forgot = AuthForgotPasswordViewModel(app)
        forgot.sendForgotPasswordCode(email)
        awaitValue({ forgot.onConfirmationCodeSent.value }) { it == email }
        // A reset code lasts an hour.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61))

        val reset = AuthChangePasswordViewModel(app, email)
        // After 61 minutes, the original code must be reported as expired rather than invalid.
        reset.resetPassword(unnamed.UserChangePasswordData("Newer-789", AccountStore.codeSentTo(email)!!))
        awaitValue({ reset.onChangePasswordEvent.value }) { it == ChangePasswordEvent.CodeExpired }
        reset.onEventHandled()

        // isExpired = true asks for a renewed code. The event is matched by equality with the
        // email it names.
        reset.resendCode(isExpired = true)
        awaitValue({ reset.onChangePasswordEvent.value }) { it == ChangePasswordEvent.CodeRenewed(email) }
        reset.onEventHandled()
        // The code is read again because the renewal replaced it in AccountStore.
        reset.resetPassword(unnamed.UserChangePasswordData("Newer-789", AccountStore.codeSentTo(email)!!))
        awaitValue({ reset.onChangePasswordEvent.value }) { it is ChangePasswordEvent.PasswordChanged }
    }
}
