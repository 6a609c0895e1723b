/*
 * Holds which web-view screen the account status UI shows, as a StateFlow that starts at
 * IdleState. On construction it collects a remote feature flag on the IO dispatcher, and when the
 * flag is on and the account was marked deleted it clears that mark and moves to
 * DataOptOutWebView. Tapping shop-as-guest logs an analytics event, then moves to
 * ShopAsGuestState.
 */
package unnamed

import android.app.Application
import com.daldevio.base.analytics.LogInHomeScreenEvent
import com.daldevio.base.analytics.ShopAsGuestTapped
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UserManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest

class AccountStatusViewModel(application: Application) : BaseViewModel(application) {

    private val _state = MutableStateFlow<WebViewState>(WebViewState.IdleState)
    val state: StateFlow<WebViewState> = _state
    /**
     * Read once when the view model is built, so the collector checks this snapshot and not later
     * changes in UserManager.
     */
    private val accountDeleted = UserManager.accountDeleted

    init {
        observeDataSaleOptOut()
    }

    // Switches to the opt-out web view for a deleted account once the remote flag is on.
    private fun observeDataSaleOptOut() {
        taskManager.launch(dispatcher = LocalDispatchers.IO) {
            FeatureFlags.Remote.isDataSaleOptOutWebviewEnabled().collectLatest { optedOut ->
                if (optedOut && accountDeleted) {
                    clearAccountDeleted()
                }
            }
        }
    }

    fun onShopAsGuestTapped() {
        logAnalyticsEvent(ShopAsGuestTapped(LogInHomeScreenEvent()))
        setGuestState()
    }

    fun setIdleState() {
        _state.value = WebViewState.IdleState
    }

    fun clearAccountDeleted() {
        // Clearing the mark in UserManager first means a view model created later reads false and
        // won't reopen the opt-out view.
        UserManager.accountDeleted = false
        _state.value = WebViewState.DataOptOutWebView
    }

    fun setGuestState() {
        _state.value = WebViewState.ShopAsGuestState
    }
}
