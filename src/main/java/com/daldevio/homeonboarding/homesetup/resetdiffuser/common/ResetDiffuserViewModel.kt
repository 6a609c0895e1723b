/*
 * Turns a diffuser reset request into UI state for the reset screen. A soft reset logs an
 * analytics event and confirms at once. A factory reset runs the unclaim use case under a task tag
 * and maps its InProgress, Fail and Value events onto uiState. Failures go through
 * handleRequestError and then fall back to Content, while success logs a factory-reset event and
 * sets isUnclaimed. resetState returns the screen to Content between attempts.
 */
package com.daldevio.homeonboarding.homesetup.resetdiffuser.common

import android.app.Application
import com.daldevio.base.analytics.DeviceReset
import com.daldevio.base.analytics.DeviceResetType
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Value
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.usecase.UnclaimDeviceUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject
import timber.log.Timber
import unnamed.ErrorCodeMapper.getErrorMessage
import unnamed.ErrorCodeMapper.getRestErrorInfo
import unnamed.ErrorCodeMapper.hasRestErrorInfo
import unnamed.ErrorCodeMapper.isRestError

@KoinViewModel
class ResetDiffuserViewModel(application: Application) : BaseViewModel(application),
    Loggable {

    override val domain = Domain.V4SETUP
    override val fileName: String = "ResetDiffuserViewModel"

    private val unclaimDeviceUseCase: UnclaimDeviceUseCase by inject()

    private val _uiState = MutableStateFlow<ResetDiffuserUiState>(ResetDiffuserUiState.Content)
    val uiState: StateFlow<ResetDiffuserUiState> = _uiState.asStateFlow()

    /**
     * Becomes true only after a successful factory-reset unclaim; soft resets and resetState leave
     * it unchanged.
     */
    var isUnclaimed = false
        private set

    /**
     * Picks the most specific message: structured REST error info if present, else the mapped REST
     * message, else the throwable's own message, which may be null.
     */
    private fun handleRequestError(throwable: Throwable) {
        if (isRestError(throwable)) {
            if (hasRestErrorInfo(throwable, resourceProvider)) {
                handleRestErrorInfo(getRestErrorInfo(throwable, resourceProvider))
            } else {
                handleError(getErrorMessage(throwable, resourceProvider))
            }
        } else {
            handleError(throwable.message)
        }
    }

    /**
     * Only changes the screen state; it neither cancels a running unclaim task nor clears
     * isUnclaimed.
     */
    fun resetState() {
        _uiState.value = ResetDiffuserUiState.Content
    }

    fun unclaimDiffuser(deviceId: String, isFactoryReset: Boolean) {

        // A soft reset only logs the event and confirms; no unclaim call is made.
        if (!isFactoryReset) {
            logEvent(DeviceReset(DeviceResetType.SOFT_RESET, deviceId))
            _uiState.value = ResetDiffuserUiState.DiffuserResetConfirmed
            return
        }

        val callTag = "com.daldevio.android.call_type.unclaim_device"

        // While an unclaim with this tag is still running, a repeated call is ignored with no
        // state change, so a double tap cannot send two requests.
        if (!taskManager.isRunning(callTag)) {
            taskManager.launch(callTag) {
                unclaimDeviceUseCase.run(UnclaimDeviceUseCase.UnclaimRequest(deviceId)).collectLatest { event ->
                    when (event) {
                        is Fail -> {
                            val error = event.throwable
                            Timber.e(this@ResetDiffuserViewModel, "Unclaim diffuser error", error)
                            handleRequestError(error)
                            // Returning to Content after reporting the error lets the user try
                            // again.
                            _uiState.value = ResetDiffuserUiState.Content
                        }

                        is InProgress -> {
                            _uiState.value = ResetDiffuserUiState.InProgress
                        }

                        is Value -> {
                            Timber.i(this@ResetDiffuserViewModel, "Unclaim diffuser success")

                            logEvent(DeviceReset(DeviceResetType.FACTORY_RESET, deviceId))

                            // Set properties
                            isUnclaimed = true

                            // isUnclaimed is already true when this state is emitted, so a
                            // collector reacting to it reads the updated flag.
                            _uiState.value = ResetDiffuserUiState.DiffuserResetConfirmed
                        }
                    }
                }
            }
        }
    }
}
