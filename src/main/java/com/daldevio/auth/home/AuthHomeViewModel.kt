/*
 * Holds the auth home screen state in a state flow that starts Idle and switches to the guest
 * shopping state or the data opt-out web view in response to events; closing the web view returns
 * it to Idle.
 */
package com.daldevio.auth.home

import android.app.Application
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.usersession.UserSessionManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject

@KoinViewModel
class AuthHomeViewModel(
    application: Application
) : BaseViewModel(application) {
    private val userSessionManager: UserSessionManager by inject()
    private val _authHomeScreenUiState = MutableStateFlow<AuthHomeUiState>(
        AuthHomeUiState.IdleState
    )
    val uiState: StateFlow<AuthHomeUiState> = _authHomeScreenUiState

    init {
        if (userSessionManager.wasAccountDeletedThisSession) {
            showDataOptOutScreen()
        }
    }

    /**
     * The session flag is cleared before the state changes, so a later check of the flag sees
     * false and does not reopen the opt-out view.
     */
    private fun showDataOptOutScreen() {
        userSessionManager.wasAccountDeletedThisSession = false
        _authHomeScreenUiState.value = AuthHomeUiState.DataOptOutWebViewState
    }

    fun onShopAsGuestClick() {
        _authHomeScreenUiState.value = AuthHomeUiState.ShopAsGuestState
    }

    fun onWebViewClosed() {
        _authHomeScreenUiState.value = AuthHomeUiState.IdleState
    }
}
