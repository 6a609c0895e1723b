/*
 * Keeps the shop and deliveries URLs as two state flows for the UI, each Loading, Content, Offline
 * or Error. observeNetworkState watches connectivity. Losing the connection sets both URLs to
 * Offline. Regaining it calls fetchMultipassUrls when either URL lacks Content. The fetch collects
 * the use case's results on the IO dispatcher and applies them on main: a value becomes Content,
 * with a default URL used for any null field, and a failure goes to onLoadError. onLoadError
 * either clears both URLs and posts an offline message, or posts an error and falls back to the
 * default URLs. networkConnected is written by the network observer and read by the error handler,
 * and named tasks in taskManager keep each job from running twice at once.
 */
package unnamed

import com.daldevio.base.R as globalR
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.w
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.Value
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import org.koin.core.component.inject

/**
 * Both use cases are resolved through Koin, and the task manager and message posting come from
 * BaseViewModel.
 */
internal class MarketplaceViewModel(
        application: android.app.Application
) : BaseViewModel(application), Loggable {
        /**
         * Resolved lazily by Koin on first access, which happens inside the fetch task. Its run()
         * flow emits Value, InProgress or Fail results.
         */
        private val fetchUrlsUseCase: GetShopAndDeliveriesUrlUseCase by inject()
        private val networkUseCase: ObserveNetworkStateUseCase by inject()

        /**
         * Starts as Loading, so the UI shows progress until the first network or fetch result
         * changes it.
         */
        private val _shopUrlState = MutableStateFlow<ViewState>(ViewState.Loading)

        /** Variable that holds the current state of the StateFlow representing the shop URL. */
        val shopUrl = _shopUrlState.asStateFlow()

        private val _deliveriesUrlState = MutableStateFlow<ViewState>(ViewState.Loading)

        /**
         * Variable that holds the current state of the StateFlow representing the deliveries URL.
         */
        val deliveriesUrl = _deliveriesUrlState.asStateFlow()

        /**
         * Written only in observeNetworkState on a Value result. It stays false until that first
         * value arrives, so a fetch failure before then takes the offline branch of onLoadError.
         */
        private var networkConnected: Boolean = false

        /**
         * Handles errors that occur when fetching URLs.
         *
         * @param throwable [Throwable] object representing the error.
         */
        private fun onLoadError(throwable: Throwable) {
                // Offline branch: both URLs become Offline and only the offline message is posted,
                // with no fallback to default URLs. For example, a fetch that fails after the
                // network observer has reported disconnected ends here.
                if (!networkConnected) {
                        clearUrls()
                        postMessageRes(globalR.string.global_connection_error_offline)
                } else {
                        // Only failures RestErrorMapper does not class as connection errors get a
                        // mapped dialog or message. A connection error while connected passes the
                        // raw throwable message, which may be null, to postOrGenericError.
                        if (!RestErrorMapper.isConnectionError(throwable)) {
                                // Failures RestErrorMapper classes as silent get a dialog built
                                // from the throwable. All others get a resource-mapped message
                                // instead.
                                if (RestErrorMapper.isSilentError(throwable, resourceProvider)) {
                                        val dialogInfo =
                                                RestErrorMapper.createErrorDialogInfo(
                                                        throwable,
                                                        resourceProvider
                                                )
                                        postRestErrorDialog(dialogInfo)
                                } else {
                                        val errorMessage =
                                                RestErrorMapper.getErrorMessage(
                                                        throwable,
                                                        resourceProvider
                                                )
                                        postOrGenericError(errorMessage)
                                }
                                // Both connected branches end on the default URLs, so each tab
                                // still gets Content after a failed fetch.
                                useDefaultUrls()
                        } else {
                                postOrGenericError(throwable.message)
                                useDefaultUrls()
                        }
                }
                // Logged in every branch, including the offline one.
                AppLogger2.w(this, "Load Shopify URLs error", throwable)
        }

        /** Uses the default URLs (see [FeatureFlags.Remote]). */
        private fun useDefaultUrls() {
                AppLogger2.w(
                        this,
                        "Using default URLs for Shop and Deliveries tabs",
                        method = "loadDefaultUrls"
                )
                // Overwrites whatever state each flow held, so a Loading, Offline or Error state
                // becomes Content with the remote default.
                _shopUrlState.update { ViewState.Content(FeatureFlags.Remote.marketplaceDefaultURL) }
                _deliveriesUrlState.update {
                        ViewState.Content(FeatureFlags.Remote.deliveriesDefaultURL)
                }
        }

        /** Fetches URLs for Marketplace and Deliveries. */
        private fun fetchMultipassUrls() {
                // The fixed task name means a second call while a fetch is running does nothing. A
                // refresh in that window only resets both states to Loading and relies on the
                // running fetch to replace them.
                if (!taskManager.isRunning("auth_get_multipass_urls")) {
                        taskManager.launch("auth_get_multipass_urls") {
                                fetchUrlsUseCase
                                        .run()
                                        .flowOn(LocalDispatchers.IO)
                                        .collectLatest { result ->
                                                withContext(LocalDispatchers.main) {
                                                        when (result) {
                                                                is Value -> {
                                                                        // Each field falls back on its own. For example, a
                                                                        // response with a shop URL and a null deliveries URL
                                                                        // gives the fetched shop URL and the default
                                                                        // deliveries URL, with one warning logged.
                                                                        val shopUrl =
                                                                                result.responseValues
                                                                                        .marketplaceUrl
                                                                                        ?: run {
                                                                                                AppLogger2.w(
                                                                                                        this@MarketplaceViewModel,
                                                                                                        "Received shop URL is null. Using the default URL",
                                                                                                        method =
                                                                                                                "loadUrls"
                                                                                                )
                                                                                                FeatureFlags
                                                                                                        .Remote
                                                                                                        .marketplaceDefaultURL
                                                                                        }
                                                                        val deliveriesUrl =
                                                                                result.responseValues
                                                                                        .deliveriesUrl
                                                                                        ?: run {
                                                                                                AppLogger2.w(
                                                                                                        this@MarketplaceViewModel,
                                                                                                        "Received deliveries URL is null. Using the default URL",
                                                                                                        method =
                                                                                                                "loadUrls"
                                                                                                )
                                                                                                FeatureFlags
                                                                                                        .Remote
                                                                                                        .deliveriesDefaultURL
                                                                                        }
                                                                        // Both flows are updated only after both URLs are
                                                                        // resolved, so neither tab shows Content from a
                                                                        // half-handled response.
                                                                        _shopUrlState.update {
                                                                                ViewState.Content(shopUrl)
                                                                        }
                                                                        _deliveriesUrlState.update {
                                                                                ViewState.Content(
                                                                                        deliveriesUrl
                                                                                )
                                                                        }
                                                                }
                                                                is InProgress -> {}
                                                                is Fail -> {
                                                                        // The error path reads networkConnected, so its
                                                                        // outcome depends on the last value the network
                                                                        // observer stored.
                                                                        onLoadError(
                                                                                result
                                                                                        .throwable
                                                                        )
                                                                }
                                                        }
                                                }
                                        }
                        }
                }
        }

        /** Clears URLs for Marketplace and Deliveries, setting their state to Offline. */
        fun clearUrls() {
                _shopUrlState.update { ViewState.Offline }
                _deliveriesUrlState.update { ViewState.Offline }
        }

        /** Refreshes URLs for Marketplace and Deliveries and fetches them again. */
        fun refreshUrls() {
                // Both states are set to Loading before the fetch call, even when
                // fetchMultipassUrls skips starting because a fetch task is already running.
                _shopUrlState.update { ViewState.Loading }
                _deliveriesUrlState.update { ViewState.Loading }
                fetchMultipassUrls()
        }

        /** Observes the network state and handles changes accordingly. */
        fun observeNetworkState() {
                // The task name keeps a single network observer running however often this is
                // called.
                if (!taskManager.isRunning("com.daldevio.android.call_type.check_network_state")) {
                        taskManager.launch("com.daldevio.android.call_type.check_network_state") {
                                // collectLatest cancels the handling of an earlier connectivity
                                // result when a newer one arrives.
                                networkUseCase.run().collectLatest { result ->
                                        when (result) {
                                                is Value -> {
                                                        // Stored before branching so that later fetch
                                                        // failures in onLoadError see the latest
                                                        // connectivity.
                                                        networkConnected =
                                                                result.responseValues.connected
                                                        if (!networkConnected) {
                                                                clearUrls()
                                                        } else if (_shopUrlState.value !is ViewState.Content || _deliveriesUrlState.value !is ViewState.Content) {
                                                                fetchMultipassUrls()
                                                        }
                                                }
                                                is InProgress -> {
                                                        // An in-progress network check resets both tabs to
                                                        // Loading, discarding any Content they held.
                                                        _shopUrlState.update { ViewState.Loading }
                                                        _deliveriesUrlState.update { ViewState.Loading }
                                                }
                                                is Fail -> {
                                                        // Only logged. networkConnected keeps its previous
                                                        // value, so later fetch errors are still judged by
                                                        // the last known connectivity.
                                                        AppLogger2.e(
                                                                this@MarketplaceViewModel,
                                                                "Network connection observation error"
                                                        )
                                                        // Both tabs move to Error. A later connected Value
                                                        // triggers a fetch, because Error is not Content.
                                                        _shopUrlState.update { ViewState.Error }
                                                        _deliveriesUrlState.update { ViewState.Error }
                                                }
                                        }
                                }
                        }
                }
        }

        /**
         * Supplies the logging domain and file name that AppLogger2 calls use through Loggable.
         */
        override val domain: Domain = Domain.MOBILE
        override val fileName = "MarketplaceViewModel"
}
