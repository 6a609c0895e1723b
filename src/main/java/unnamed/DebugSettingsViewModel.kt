/*
 * Holds debug settings for screen display as read-only state flows: whether analytics are shown on
 * screen, which source turned that on, and local auto pairing. Local choices are stored in
 * injected preferences, while remote feature flags are collected in coroutines started from the
 * constructor. Remote analytics overrides the local choice, and the remote auto pairing flag gates
 * the local auto pairing toggle.
 */
package unnamed

import android.app.Application

import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.Preferences
import com.daldevio.baseui.viewmodel.BaseViewModel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.core.component.inject

class DebugSettingsViewModel(application: Application) : BaseViewModel(application) {
    enum class FlagSource { NONE, LOCAL, REMOTE }

    private val preferences: Preferences by inject()

    /**
     * Starts as LOCAL even when the stored preference is off, until the first remote emission or
     * toggle recomputes it.
     */
    private val sourceState = MutableStateFlow(FlagSource.LOCAL)
    val source = sourceState.asStateFlow()

    /**
     * Read once from preferences at construction; later changes go through applyAnalyticsState.
     */
    private val analyticsOnScreenState = MutableStateFlow(preferences.isAnalyticsOnScreenDebugEnabled)
    val analyticsOnScreen = analyticsOnScreenState.asStateFlow()

    private val remoteAutoPairingState = MutableStateFlow(false)
    val remoteAutoPairingEnabled = remoteAutoPairingState.asStateFlow()

    private val autoPairingLocallyState = MutableStateFlow(preferences.isAutoPairingLocallyEnabled)
    val autoPairingLocally = autoPairingLocallyState.asStateFlow()

    init {
        observeFlags()
    }

    private fun observeFlags() {
        taskManager.launch {
            // Each remote emission is combined with the currently stored local preference.
            FeatureFlags.Remote.isDisplayAnalyticsEnabled().collectLatest { remote ->
                applyAnalyticsState(preferences.isAnalyticsOnScreenDebugEnabled, remote)
            }
        }

        // Collect remote auto pairing flag
        taskManager.launch {
            FeatureFlags.Remote.isAutoPairingEnabled.collectLatest { remoteEnabled ->
                remoteAutoPairingState.update { remoteEnabled }
            }
        }
    }

    fun toggleAnalyticsOnScreenDebug() {
        // Toggling does nothing while remote display is on, so the remote value passed below is
        // false and the source becomes LOCAL or NONE.
        if (!FeatureFlags.Remote.shouldDisplayAnalytics) {
            preferences.isAnalyticsOnScreenDebugEnabled = !preferences.isAnalyticsOnScreenDebugEnabled
            applyAnalyticsState(
                preferences.isAnalyticsOnScreenDebugEnabled,
                FeatureFlags.Remote.shouldDisplayAnalytics
            )
        }
    }

    private fun applyAnalyticsState(local: Boolean, remote: Boolean) {
        analyticsOnScreenState.update { local || remote }
        // Remote wins: local false and remote true give on-screen true with source REMOTE; both
        // false give NONE.
        val newSource = when {
            remote -> FlagSource.REMOTE
            local -> FlagSource.LOCAL
            else -> FlagSource.NONE
        }
        sourceState.value = newSource
    }

    fun toggleAutoPairingLocally() {
        // Only toggleable while the remote auto pairing flag is enabled
        if (!remoteAutoPairingEnabled.value) return
        preferences.isAutoPairingLocallyEnabled = !preferences.isAutoPairingLocallyEnabled
        // Mirrors the value just written to preferences.
        autoPairingLocallyState.update { preferences.isAutoPairingLocallyEnabled }
    }
}
