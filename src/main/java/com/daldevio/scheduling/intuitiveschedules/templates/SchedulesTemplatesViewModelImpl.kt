/*
 * Drives the scheduling templates screen. On creation it records whether the device starts
 * offline, loads templates for the injected device id and onboarding flag, and starts watching the
 * network. The load collects a use-case flow on the IO dispatcher and maps each Value, Fail or
 * InProgress emission onto one ui state flow. The watcher compares each connectivity report with
 * the stored offline flag and launches the load again only when connectivity returns while the
 * screen shows Error.
 */
package com.daldevio.scheduling.intuitiveschedules.templates

import android.app.Application
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.w
import com.daldevio.base.network.NetworkUtility
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.Value
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.usecase.ObserveNetworkStateUseCase
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.annotation.InjectedParam
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Koin builds this with deviceId and isOnboardingFlow passed as injected parameters and exposes it
 * as SchedulesTemplatesViewModel.
 */
@KoinViewModel(binds = [SchedulesTemplatesViewModel::class])
class SchedulesTemplatesViewModelImpl(
    application: Application,
    @InjectedParam val deviceId: String,
    @InjectedParam val isOnboardingFlow: Boolean
) : BaseViewModel(application), SchedulesTemplatesViewModel, Loggable {
    override val domain: Domain = Domain.SCHEDULING
    override val fileName: String = "SchedulesTemplatesViewModel"

    /**
     * Starts as Loading, so observers see a loading state before the first emission arrives.
     */
    private val _uiState = MutableStateFlow<SchedulesTemplatesUiState>(SchedulesTemplatesUiState.Loading)
    override val uiState: StateFlow<SchedulesTemplatesUiState> = _uiState.asStateFlow()

    private val schedulesTemplatesUseCase: LoadSchedulesTemplatesUseCase by inject()
    private val observeNetworkStateUseCase: ObserveNetworkStateUseCase by inject()
    /**
     * Offline flag from the last connectivity check. It is shared between init and the network
     * watcher.
     */
    private var isCurrentlyOffline = false

    init {
        // Seeds the flag before observation starts. This way, a first online report after starting
        // offline counts as a transition.
        isCurrentlyOffline = !NetworkUtility.isOnline()
        loadSchedulesTemplates()
        startObservingNetworkState()
    }

    private fun loadSchedulesTemplates() {
        // The load is launched without a task name, so each call starts another load.
        taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {

            schedulesTemplatesUseCase.run(requestValue = LoadSchedulesTemplatesUseCase.Request(deviceId, isOnboardingFlow)).collectLatest { response ->
                when (val result = response) {
                    is Value -> {
                        // A null template list is shown as empty content rather than as an error.
                        _uiState.update { SchedulesTemplatesUiState.Content(result.responseValues.templates ?: emptyList()) }
                    }

                    is Fail -> {
                        Timber.w(this, "Error while loading schedules templates", result.throwable)
                        _uiState.update { SchedulesTemplatesUiState.Error }
                    }

                    is InProgress -> {
                        _uiState.update { SchedulesTemplatesUiState.Loading }
                    }
                }
            }
        }
    }

    private fun startObservingNetworkState() {
        // The fixed task name keeps a second watcher from starting while one is still running.
        if (!taskManager.isRunning("com.daldevio.android.call_type.observe_network_SchedulesTemplates")) {
            taskManager.launch("com.daldevio.android.call_type.observe_network_SchedulesTemplates") {
                observeNetworkStateUseCase.run(requestValue = ObserveNetworkStateUseCase.NetworkStateRequest())
                    .collectLatest { response ->
                        when (response) {
                            is Value -> {
                                val isOnline = response.responseValues.connected
                                Timber.d(
                                    this,
                                    "Network state changed in SchedulesTemplates - isOnline: $isOnline, wasOffline: $isCurrentlyOffline"
                                )

                                // Check if we went from offline to online
                                if (isCurrentlyOffline && isOnline) {
                                    // Check if current state is Error state
                                    val currentState = _uiState.value
                                    // For example, if the flag is true and the report says
                                    // connected, the templates reload only when the state is
                                    // Error; from Content nothing reloads, but the flag still
                                    // turns false.
                                    if (currentState is SchedulesTemplatesUiState.Error) {
                                        Timber.d(this, "Phone went from offline to online - reloading templates")
                                        loadSchedulesTemplates()
                                    }
                                }

                                // Update the offline status for the next check
                                isCurrentlyOffline = !isOnline
                            }

                            else -> {

                            }
                        }
                    }
            }
        }
    }
}
