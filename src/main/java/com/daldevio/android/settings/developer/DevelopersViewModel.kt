/*
 * Backs a developer settings screen that toggles analytics display, auto-pairing and diffuser
 * listing. Each toggle writes to Preferences and mirrors the new value into a state flow. The
 * analytics flag is also derived from a remote feature flag, which is observed from init.
 * updateConfigSource merges the local and remote values into both the enabled state and the
 * reported source.
 */
package com.daldevio.android.settings.developer

import android.app.Application
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.Preferences
import com.daldevio.baseui.viewmodel.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject

@KoinViewModel
class DevelopersViewModel(
    application: Application,
) : BaseViewModel(application) {
  /**
   * Which flag switched analytics display on; when both are on, REMOTE is chosen.
   */
  enum class ConfigSource {
    NONE,
    LOCAL,
    REMOTE
  }

  private val preferences: Preferences by inject()

  /**
   * Starts as LOCAL whatever the stored preference is, until the first remote emission or toggle
   * recomputes it.
   */
  private val _configSource = MutableStateFlow(ConfigSource.LOCAL)
  val configSource = _configSource.asStateFlow()

  /**
   * Seeded from the stored local value only; later updates hold local OR remote.
   */
  private val _isDisplayAnalyticsFeatureFlagEnabled = MutableStateFlow(preferences.isAnalyticsOnScreenDebugEnabled)
  val isDisplayAnalyticsFeatureFlagEnabled = _isDisplayAnalyticsFeatureFlagEnabled.asStateFlow()

  private val _isAutoPairingLocallyEnabled = MutableStateFlow(preferences.isAutoPairingLocallyEnabled)
  val isAutoPairingLocallyEnabled = _isAutoPairingLocallyEnabled.asStateFlow()

  private val _isShowAllFoundDiffusersLocallyEnabled = MutableStateFlow(preferences.isShowAllFoundDiffusersEnabled)
  val isShowAllFoundDiffusersLocallyEnabled = _isShowAllFoundDiffusersLocallyEnabled.asStateFlow()

  init {
    observeFeatureFlags()
  }

  private fun observeFeatureFlags() {
    taskManager.launch {
      // Each remote emission is combined with the local preference as read at that moment.
      FeatureFlags.Remote.isDisplayAnalyticsEnabled()
          .collectLatest { isDisplayAnalyticsEnabledFlagRemote ->
            updateConfigSource(preferences.isAnalyticsOnScreenDebugEnabled, isDisplayAnalyticsEnabledFlagRemote)
          }
    }
  }

  fun updateConfigSource(
      isDisplayAnalyticsEnabledFlagLocal: Boolean,
      isDisplayAnalyticsEnabledFlagRemote: Boolean,
  ) {
    _isDisplayAnalyticsFeatureFlagEnabled.update {
      isDisplayAnalyticsEnabledFlagLocal || isDisplayAnalyticsEnabledFlagRemote
    }

    // For example, local true with remote false gives LOCAL, any remote true gives REMOTE, and
    // both false gives NONE.
    val configSource =
        when {
          isDisplayAnalyticsEnabledFlagRemote -> ConfigSource.REMOTE
          isDisplayAnalyticsEnabledFlagLocal -> ConfigSource.LOCAL
          else -> ConfigSource.NONE
        }

    _configSource.value = configSource
  }

  fun updateAnalyticsDebug() {
    // While the remote flag is on, the combined state would stay enabled, so the local toggle is
    // left unchanged.
    if (FeatureFlags.Remote.shouldDisplayAnalytics) {
      return
    }

    preferences.isAnalyticsOnScreenDebugEnabled = !preferences.isAnalyticsOnScreenDebugEnabled

    // Uses the remote value read directly here, not the last value collected in
    // observeFeatureFlags.
    updateConfigSource(preferences.isAnalyticsOnScreenDebugEnabled, FeatureFlags.Remote.shouldDisplayAnalytics)
  }

  fun updateIsAutoPairingLocallyEnabled() {
    val newState = !preferences.isAutoPairingLocallyEnabled
    // The preference is written before the flow update, so later reads of preferences match the
    // exposed state.
    preferences.isAutoPairingLocallyEnabled = newState

    _isAutoPairingLocallyEnabled.update { newState }
  }

  fun updateIsShowAllFoundDiffusersLocallyEnabled() {
    val newState = !preferences.isShowAllFoundDiffusersEnabled
    preferences.isShowAllFoundDiffusersEnabled = newState

    _isShowAllFoundDiffusersLocallyEnabled.update { newState }
  }
}
