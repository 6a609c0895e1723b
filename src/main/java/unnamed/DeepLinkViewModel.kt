/*
 * Mirrors three remote feature flags into read-only state flows and turns a consumed settings deep
 * link into a destination state. The init block starts one collector per flag on taskManager. Each
 * collector copies the latest emitted value into its private MutableStateFlow, so observers see
 * the initial value until the first emission arrives.
 */
package unnamed

import android.app.Application
import com.daldevio.base.featureflags.FeatureFlags
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update

/**
 * Exposes remote feature flag states and the settings destination requested by a deep link.
 */
class DeepLinkViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Null until a deep link is handled; nothing here resets it afterward, so it keeps the last
     * destination.
     */
    private val linkState = MutableStateFlow<SettingsDestination?>(null)
    val linkStateFlow = linkState.asStateFlow()

    private val notificationCenterState = MutableStateFlow(false)
    val notificationCenterFlow = notificationCenterState.asStateFlow()

    /**
     * Starts at true, while the other two flags start at false, until the remote flow emits a
     * value.
     */
    private val linkToAlexaState = MutableStateFlow(true)
    val linkToAlexaFlow = linkToAlexaState.asStateFlow()

    private val developerOptionsState = MutableStateFlow(false)
    val developerOptionsFlow = developerOptionsState.asStateFlow()

    init {
        observeNotificationCenter()
        observeLinkToAlexaOption()
        observeDeveloperOptions()
    }

    private fun observeLinkToAlexaOption() {
        taskManager.launch {
            FeatureFlags.Remote.isLinkToAlexaOptionEnabled().collectLatest { enabled ->
                linkToAlexaState.update { enabled }
            }
        }
    }

    private fun observeDeveloperOptions() {
        taskManager.launch {
            FeatureFlags.Remote.isDeveloperOptionsEnabled().collectLatest { enabled ->
                developerOptionsState.update { enabled }
            }
        }
    }

    private fun observeNotificationCenter() {
        taskManager.launch {
            FeatureFlags.Remote.isNotificationCenterEnabled().collectLatest { enabled ->
                notificationCenterState.update { enabled }
            }
        }
    }

    fun bindDeepLinkHandler(openSettingsDLAction: NavigationRequest.DeepLinkAction?) {
        // A null action does nothing. The destination is parsed inside a launched task, so
        // linkState changes asynchronously after this call returns.
        openSettingsDLAction?.consume { deepLink ->
            taskManager.launch {
                val destination = SettingsDestination.fromUri(deepLink)
                linkState.update { destination }
            }
        }
    }

}
