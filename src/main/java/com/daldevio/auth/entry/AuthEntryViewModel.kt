/*
 * Picks the auth entry screen's first navigation target by running the account-setup check once
 * when the view model is built. checkAccountSetupStatus collects the use case inside
 * taskManager.executeSafely and hands each status to processAccountSetupStatus. That method either
 * writes a command to _onNavigationCommand directly or calls signOut, whose callbacks write
 * SignedOut. The UserSignedIn and InvalidUserData branches and the failure path also log an
 * EmailValidationResult analytics event first. Observers of onNavigationCommand see null until one
 * of these paths has run.
 */
package com.daldevio.auth.entry

import android.app.Application
import com.daldevio.auth.common.AuthBaseViewModel
import com.daldevio.base.analytics.EmailValidationResult
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onValue
import com.daldevio.datasources.entity.auth.AccountSetupStatus
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject
import timber.log.Timber

/**
 * View model for the auth entry screen.
 *
 * Checks the current account setup status and emits the initial
 * navigation command (SignedOut or SignedIn).
 */
@KoinViewModel
class AuthEntryViewModel(
    application: Application
) : AuthBaseViewModel(application) {

    override val domain: Domain = Domain.AUTH
    override val fileName: String = "AuthEntryViewModel"

    // ============== UseCases ==============

    private val checkAccountSetupStatusUseCase: CheckAccountSetupStatusUseCase by inject()

    // ============== StateFlows ==============

    private val _onNavigationCommand = MutableStateFlow<AuthEntryNavigationCommand?>(null)
    /**
     * Stays null until a status is processed or sign-out finishes, so collectors should treat null
     * as undecided. Being a StateFlow, it replays the latest command to late collectors.
     */
    val onNavigationCommand: StateFlow<AuthEntryNavigationCommand?> = _onNavigationCommand.asStateFlow()

    // ============== Init ==============

    init {
        // Runs during construction, so the check may finish before the screen starts collecting.
        // The StateFlow still holds the result.
        checkAccountSetupStatus()
    }

    // ============== Account Validation ==============

    private fun checkAccountSetupStatus() {
        taskManager.executeSafely("com.daldevio.android.call_type.is_account_setup_complete") {
            // collectLatest cancels unfinished handling if a newer resource arrives. The use case
            // emits once, so each value is handled in full.
            checkAccountSetupStatusUseCase.run().collectLatest { resource ->
                resource
                    .onValue { response ->
                        val setupStatus = response.setupStatus
                        Timber.i(this, "Account setup status", null, "checkAccountSetupStatus", mapOf(
                            "status" to setupStatus.javaClass.simpleName
                        ))
                        processAccountSetupStatus(setupStatus)
                    }
                    .onFail { e ->
                        Timber.e(this, "Check account setup error", e, "checkAccountSetupStatus")
                        // The failure path has no email, so it logs an empty one marked
                        // unsuccessful and without an account.
                        logAccountSetupResult("", false, false)
                        signOut()
                    }
            }
        }
    }

    fun logAccountSetupResult(email: String, isSuccessful: Boolean, puraAccountExists: Boolean) {
        logEvent(
            EmailValidationResult(
                flow = AnalyticsAppFlow.AUTH_FLOW_V2,
                email = email,
                isSuccessful = isSuccessful,
                puraAccountExists = puraAccountExists
            )
        )
    }

    fun processAccountSetupStatus(setupStatus: AccountSetupStatus) {
        when (setupStatus) {
            is AccountSetupStatus.UserSignedIn -> {
                // The third argument is the inverse of isAccountSetupIncomplete. For example,
                // isAccountSetupIncomplete = false logs puraAccountExists = true and then takes
                // the signOut branch.
                logAccountSetupResult(setupStatus.email, true, !setupStatus.isAccountSetupIncomplete)
                // Complete setup (flag false) leads to sign-out and SignedOut. Incomplete setup
                // (flag true) emits SignedIn with the user's details.
                if (!setupStatus.isAccountSetupIncomplete) {
                    signOut()
                } else {
                    _onNavigationCommand.update {
                        AuthEntryNavigationCommand.SignedIn(
                            email = setupStatus.email,
                            loginType = setupStatus.loginType,
                            cognitoUsername = setupStatus.cognitoUsername,
                            firstName = setupStatus.firstName,
                            lastName = setupStatus.lastName
                        )
                    }
                }
            }
            // Invalid user data is logged as unsuccessful with an empty email, then the session is
            // signed out.
            AccountSetupStatus.InvalidUserData -> {
                logAccountSetupResult("", false, false)
                signOut()
            }
            // No analytics event and no sign-out call here, because the user is already signed
            // out.
            AccountSetupStatus.UserSignedOut -> {
                _onNavigationCommand.update { AuthEntryNavigationCommand.SignedOut }
            }
        }
    }

    /**
     * Both the success and error callbacks set SignedOut, so a failed sign-out still moves the
     * screen on. Progress is ignored.
     */
    fun signOut() {
        signOut(
            onInProgress = {  },
            onUserSignedOut = {
                Timber.i(this, "User signed out")
                _onNavigationCommand.update { AuthEntryNavigationCommand.SignedOut }
            },
            onError = { e ->
                Timber.w(this, "Sign out error", e)
                _onNavigationCommand.update { AuthEntryNavigationCommand.SignedOut }
            }
        )
    }
}
