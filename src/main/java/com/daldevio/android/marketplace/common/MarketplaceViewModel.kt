/*
 * Drives two web-view tabs, shop and deliveries, by turning network-status and URL-fetch results
 * into one WebViewUiState flow per tab. startNetworkConnectionObservation collects network status,
 * and a connected event starts loadUrls, which fetches both URLs and publishes LoadUrl states; a
 * disconnect sets both flows to Disconnected. Fetch failures go through handleRestError, which
 * reports the error and, unless the device is offline, falls back to URLs from the remote web-view
 * config. isNetworkAvailable is the state linking the network observer to error handling, and each
 * background job is guarded by a named task, so a call made while it runs does nothing.
 */
package com.daldevio.android.marketplace.common

import android.app.Application
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.w
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.Value
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.usecase.GetShopAndDeliveriesUrlUseCase
import com.daldevio.datasources.usecase.ObserveNetworkStateUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject
import timber.log.Timber
import unnamed.ErrorCodeMapper
import com.daldevio.android.R

@KoinViewModel
class MarketplaceViewModel(
    application: Application
) : BaseViewModel(application), Loggable {

    override val domain: Domain = Domain.MOBILE
    override val fileName: String = "MarketplaceViewModel"

    private val getShopAndDeliveriesUrlUseCase: GetShopAndDeliveriesUrlUseCase by inject()
    private val observeNetworkStateUseCase: ObserveNetworkStateUseCase by inject()

    /**
     * Set only by the network observer, so it stays false until the first Value arrives; a fetch
     * failure before then is handled as offline.
     */
    private var isNetworkAvailable = false

    /**
     * Both tabs start in Loading; only this class writes the mutable flows, and the UI reads the
     * read-only views.
     */
    private val _shopWebViewUiState = MutableStateFlow<WebViewUiState>(WebViewUiState.Loading)
    val shopWebViewUiState: StateFlow<WebViewUiState> = _shopWebViewUiState.asStateFlow()

    private val _deliveriesWebViewUiState = MutableStateFlow<WebViewUiState>(WebViewUiState.Loading)
    val deliveriesWebViewUiState: StateFlow<WebViewUiState> = _deliveriesWebViewUiState.asStateFlow()

    /**
     * Starts no reload, so the tabs stay Disconnected until reloadUrls is called or a connected
     * status arrives.
     */
    fun onNetworkDisconnected() {
        _shopWebViewUiState.update { WebViewUiState.Disconnected }
        _deliveriesWebViewUiState.update { WebViewUiState.Disconnected }
    }

    /**
     * If a fetch task is already running, loadUrls does nothing, and both tabs stay Loading until
     * that running fetch emits.
     */
    fun reloadUrls() {
        _shopWebViewUiState.update { WebViewUiState.Loading }
        _deliveriesWebViewUiState.update { WebViewUiState.Loading }
        loadUrls()
    }

    fun startNetworkConnectionObservation() {
        // A second call while the observer runs is ignored, which keeps a single collector on the
        // network flow.
        if (!taskManager.isRunning(CHECK_NETWORK_STATE_TASK_NAME)) {
            taskManager.launch(CHECK_NETWORK_STATE_TASK_NAME) {
                observeNetworkStateUseCase.run()
                    .collectLatest { status ->
                        when (status) {
                            is InProgress -> {
                                _shopWebViewUiState.update { WebViewUiState.Loading }
                                _deliveriesWebViewUiState.update { WebViewUiState.Loading }
                            }

                            is Value -> {
                                val connected = status.responseValues.connected
                                // Stored before any fetch starts, so handleRestError sees the
                                // connectivity at the time of the failure.
                                isNetworkAvailable = connected
                                if (!connected) {
                                    onNetworkDisconnected()
                                } else {
                                    // Only fetch URLs if at least one tab has none loaded yet
                                    if (_shopWebViewUiState.value !is WebViewUiState.LoadUrl ||
                                        _deliveriesWebViewUiState.value !is WebViewUiState.LoadUrl
                                    ) {
                                        // Example: after a drop, shop may still hold LoadUrl while
                                        // deliveries is Disconnected; on reconnect, one
                                        // non-LoadUrl tab is enough to refetch, and both tabs are
                                        // overwritten.
                                        loadUrls()
                                    }
                                }
                            }

                            is Fail -> {
                                Timber.e(
                                    loggable = this@MarketplaceViewModel,
                                    message = "Network connection observation error"
                                )
                                // A failed observation leaves both tabs Blank rather than
                                // Disconnected, and no fetch is attempted.
                                _shopWebViewUiState.update { WebViewUiState.Blank }
                                _deliveriesWebViewUiState.update { WebViewUiState.Blank }
                            }
                        }
                    }
            }
        }
    }

    private fun loadUrls() {
        if (!taskManager.isRunning(GET_MULTIPASS_URLS_TASK_NAME)) {
            taskManager.launch(GET_MULTIPASS_URLS_TASK_NAME) {
                getShopAndDeliveriesUrlUseCase.run()
                    .flowOn(LocalDispatchers.IO)
                    .collectLatest { status ->
                        withContext(LocalDispatchers.main) {
                            // InProgress changes nothing, so each tab keeps its earlier state,
                            // usually Loading.
                            when (status) {
                                is InProgress -> {
                                }

                                is Value -> {
                                    _shopWebViewUiState.update {
                                        WebViewUiState.LoadUrl(status.responseValues.shopUrl)
                                    }
                                    _deliveriesWebViewUiState.update {
                                        WebViewUiState.LoadUrl(status.responseValues.deliveriesUrl)
                                    }
                                }

                                is Fail -> handleRestError(status.throwable)
                            }
                        }
                    }
            }
        }
    }


    /**
     * The branch order matters. An offline failure shows Disconnected and the offline message,
     * with no fallback URLs. When connected, a non-REST error shows its own message, a REST error
     * with detailed info goes to handleRestErrorInfo, and any other REST error shows its mapped
     * message; each of these three loads the default URLs. The warning is logged in every case.
     */
    private fun handleRestError(throwable: Throwable) {
        when {
            !isNetworkAvailable -> {
                onNetworkDisconnected()
                handleError(R.string.global_connection_error_offline)
            }

            !ErrorCodeMapper.isRestError(throwable) -> {
                handleError(throwable.message)
                loadDefaultUrls()
            }

            ErrorCodeMapper.hasRestErrorInfo(throwable, resourceProvider) -> {
                handleRestErrorInfo(ErrorCodeMapper.getRestErrorInfo(throwable, resourceProvider))
                loadDefaultUrls()
            }

            else -> {
                handleError(ErrorCodeMapper.getErrorMessage(throwable, resourceProvider))
                loadDefaultUrls()
            }
        }
        Timber.w(this, "Load Shopify URLs error", throwable)
    }

    private fun loadDefaultUrls() {
        Timber.w(
            this,
            "Using default URLs for Shop and Deliveries tabs",
            functionName = "loadDefaultUrls"
        )
        // The default URLs are read from the remote flag config on each call, so they follow the
        // current remote values.
        val config = FeatureFlags.Remote.eCommerceWebViewsConfig
        _shopWebViewUiState.update { WebViewUiState.LoadUrl(config.defaultShopUrl) }
        _deliveriesWebViewUiState.update { WebViewUiState.LoadUrl(config.defaultDeliveriesUrl) }
    }

    companion object {
        /**
         * These names are the taskManager keys used by both isRunning and launch, so each guard
         * only works while the two calls pass the same constant.
         */
        private const val GET_MULTIPASS_URLS_TASK_NAME = "auth_get_multipass_urls"
        private const val CHECK_NETWORK_STATE_TASK_NAME = "com.daldevio.android.call_type.check_network_state"
    }
}
