/*
 * Handles leaving the confirm-account screen by signing out. It logs an analytics event, asks the
 * base view model to sign out, and exposes both progress state and the resulting navigation
 * command as state flows for the UI to collect.
 */
package com.daldevio.auth.confirmaccount

import android.app.Application

import com.daldevio.auth.common.AuthBaseViewModel
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.SignOutExit
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.i
import com.daldevio.designsystem.utility.NavigationCommand

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import org.koin.android.annotation.KoinViewModel

import timber.log.Timber

@KoinViewModel
class ConfirmAccountViewModel(
    application: Application,
) : AuthBaseViewModel(application) {

    override val domain: Domain = Domain.AUTH
    override val fileName: String = "ConfirmAccountViewModel"

    private val _uiState =
        MutableStateFlow<ConfirmAccountScreenUiState>(ConfirmAccountScreenUiState.IDLE)
    val uiState: StateFlow<ConfirmAccountScreenUiState> = _uiState.asStateFlow()

    /**
     * This stays null until sign-out completes or fails. Because a StateFlow keeps its latest
     * value, a collector that subscribes late still receives the command.
     */
    private val _onNavigationCommand = MutableStateFlow<NavigationCommand?>(null)
    val onNavigationCommand: StateFlow<NavigationCommand?> = _onNavigationCommand.asStateFlow()

    fun signOutAndNavigate(
        navigationCommand: NavigationCommand,
        screenEvent: DefaultScreenViewedEvent,
    ) {
        logEvent(SignOutExit(screenEvent))
        // Of the three callbacks, the first marks the screen in progress and the second logs and
        // navigates. The third navigates even on error and ignores the error, so the user leaves
        // the screen either way.
        signOut(
            {
                _uiState.update { ConfirmAccountScreenUiState.IN_PROGRESS }
            },
            {
                Timber.i(
                    this,
                    "User signed out",
                    functionName = "signOutAndNavigate"
                )

                _onNavigationCommand.update { navigationCommand }
            },
            { error ->
                _onNavigationCommand.update { navigationCommand }
            }
        )
    }
}
