/*
 * Holds the settings screen state as a flow of immutable snapshots, plus a flow carrying a pending
 * deep link action. On creation it starts coroutines that copy the latest remote feature flag
 * values into the state. The banner check combines a remote flag, a stored preference and the
 * notification permission. Dismissing the banner writes that preference, so later checks keep it
 * hidden.
 */
package com.daldevio.android.settings.main

import android.app.Application
import com.daldevio.android.main.navigation.MainDLAction
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.KnownPermissions
import com.daldevio.base.utility.Preferences
import com.daldevio.baseui.viewmodel.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject
import unnamed.SettingsDLAction
import unnamed.SettingsUiState

@KoinViewModel
class SettingsViewModel(application: Application) : BaseViewModel(application) {
    private val preferences: Preferences by inject()

    /**
     * Null until a deep link payload is converted; each new action replaces the earlier value.
     */
    private val _pendingDeepLink = MutableStateFlow<SettingsDLAction?>(null)
    val pendingDeepLink: StateFlow<SettingsDLAction?> = _pendingDeepLink.asStateFlow()

    private val _uiState = MutableStateFlow(SettingsUiState())
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    /**
     * Each flag is collected in its own launched coroutine, so the three collections run
     * independently and a slow one does not delay the others.
     */
    init {
        observeNotificationCenterFeatureFlag()
        observeAlexaSkillFlag()
        observeDeveloperOptionsFlag()
    }

    private fun observeAlexaSkillFlag() {
        taskManager.launch {
            FeatureFlags.Remote.isLinkToAlexaOptionEnabled.collectLatest { enabled ->
                _uiState.update { it.copy(alexaEnabled = enabled) }
            }
        }
    }

    private fun observeDeveloperOptionsFlag() {
        taskManager.launch {
            FeatureFlags.Remote.isDeveloperOptionsEnabled.collectLatest { enabled ->
                _uiState.update { it.copy(developerEnabled = enabled) }
            }
        }
    }

    private fun observeNotificationCenterFeatureFlag() {
        taskManager.launch {
            FeatureFlags.Remote.isNotificationCenterEnabled.collectLatest { enabled ->
                _uiState.update { it.copy(notificationsEnabled = enabled) }
            }
        }
    }

    /**
     * Visible only if all three hold: for example, with the flag on and the preference true,
     * granting the notification permission makes this false.
     */
    fun checkNotificationsBannerConditions() {
        val bannerVisible = FeatureFlags.Remote.isNotificationsSettingsBannerEnabled() &&
                preferences.isNotificationsBannerVisible &&
                !KnownPermissions.isNotificationsPermitted(getApplication<Application>())
        _uiState.update {
            it.copy(isPermissionBannerVisible = bannerVisible)
        }
    }

    fun dismissNotificationsBanner() {
        // Persisting before updating the state keeps the banner hidden when conditions are checked
        // again later.
        preferences.isNotificationsBannerVisible = false
        _uiState.update { it.copy(isPermissionBannerVisible = false) }
    }

    fun processDeepLinkAction(openSettingsDLAction: MainDLAction.OpenSettings?) {
        // A null action does nothing; otherwise the payload is converted off the caller's thread
        // of control.
        openSettingsDLAction?.consume { payload ->
            taskManager.launch {
                val action = SettingsDLAction.fromDeepLink(payload)
                _pendingDeepLink.update { action }
            }
        }
    }
}
