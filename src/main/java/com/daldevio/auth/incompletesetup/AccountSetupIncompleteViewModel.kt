/*
 * Signs the user out of a social-login account whose setup was not finished, then publishes a
 * state that tells the screen where to go next. Each call to signOutAndNavigate sets InProgress,
 * waits for the given delay, and signs out through the base class. It ends in UserSignedOut
 * whether sign-out succeeded or failed. Only success logs the exit event.
 */
package com.daldevio.auth.incompletesetup

import android.app.Application
import com.daldevio.auth.common.AuthBaseViewModel
import com.daldevio.auth.createaccount.CreateAccountFlowData
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.SignOutExit
import com.daldevio.designsystem.utility.NavigationCommand
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.annotation.InjectedParam

@KoinViewModel
internal class AccountSetupIncompleteViewModel(
    application: Application,
    @InjectedParam val createAccountFlowData: CreateAccountFlowData.SocialLogin
) : AuthBaseViewModel(application) {

    private val _uiState =
        MutableStateFlow<AccountSetupIncompleteScreenUiState>(AccountSetupIncompleteScreenUiState.Idle)
    internal val uiState: StateFlow<AccountSetupIncompleteScreenUiState> = _uiState.asStateFlow()

    fun signOutAndNavigate(
        nextNavigationCommand: NavigationCommand,
        screenEvent: DefaultScreenViewedEvent,
        delayMillis: Long = 0L
    ) {
        // Runs on the base class's task manager; the default delayMillis of 0 means sign-out
        // starts without a pause.
        taskManager.launch {
            _uiState.update { AccountSetupIncompleteScreenUiState.InProgress }
            delay(delayMillis)

            // Success path: logs SignOutExit wrapping the screen's view event before emitting the
            // navigation state.
            val onSignOutSuccessful = {
                logEvent(SignOutExit(screenEvent))
                _uiState.update {
                    AccountSetupIncompleteScreenUiState.UserSignedOut(
                        nextNavigationCommand
                    )
                }
            }

            signOut(
                onInProgress = {},
                onUserSignedOut = onSignOutSuccessful,
                onError = { exception ->
                    // Navigate on even if signing out failed
                    _uiState.update {
                        AccountSetupIncompleteScreenUiState.UserSignedOut(
                            nextNavigationCommand
                        )
                    }
                }
            )
        }
    }
}
