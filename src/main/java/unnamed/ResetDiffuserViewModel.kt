/*
 * Drives the diffuser reset screen through a single ResetDiffuserUiState flow that starts idle. A
 * soft reset finishes at once with an analytics event and no use case call. A factory reset runs
 * DeviceSetupUseCase in a task keyed by a fixed call type and maps its in-progress, success and
 * failure events onto loading, completed and idle states. Failures are routed through handleError,
 * which chooses between a dialog and a message.
 */
package unnamed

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
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import org.koin.core.component.inject
import timber.log.Timber

class ResetDiffuserViewModel(application: Application) : BaseViewModel(application), Loggable {

    /**
     * Set once a factory reset has succeeded.
     */
    var factoryResetDone = false
        /**
         * Only a successful factory reset sets this; nothing in this class clears it, including
         * resetToIdle.
         */
        private set

    override val domain: Domain get() = Domain.V4SETUP
    override val fileName: String get() = "ResetDiffuserViewModel"

    private val resetUseCase: DeviceSetupUseCase by inject()

    private val mutableUiState = MutableStateFlow<ResetDiffuserUiState>(
        ResetDiffuserUiState.ResetIdle,
    )

    val uiState = mutableUiState.asStateFlow()

    /**
     * Reset UI state to idle.
     */
    fun resetToIdle() {
        mutableUiState.value = ResetDiffuserUiState.ResetIdle
    }

    /**
     * Centralized error mapper.
     * - Connection errors => error dialog when silent, otherwise their error message.
     * - Other errors => the throwable's message.
     */
    private fun handleError(throwable: Throwable) {
        if (RestErrorMapper.isConnectionError(throwable)) {
            if (RestErrorMapper.isSilentError(throwable, resourceProvider)) {
                postRestErrorDialog(
                    RestErrorMapper.createErrorDialogInfo(throwable, resourceProvider)
                )
            } else {
                postOrGenericError(
                    RestErrorMapper.getErrorMessage(throwable, resourceProvider)
                )
            }
        } else {
            // A non-connection error passes its message through unchanged, and that message may be
            // null.
            postOrGenericError(throwable.message)
        }
    }

    /**
     * Reset the diffuser.
     *
     * If isFactoryReset is true:
     *  - call resetUseCase.run(deviceId)
     *  - on Success -> emit ResetCompleted and set factoryResetDone = true
     *  - on Error -> call handleError(...)
     */
    fun resetDiffuser(deviceId: String, isFactoryReset: Boolean) {
        if (!isFactoryReset) {
            // immediately analytics + completed state for soft reset
            logAnalyticsEvent(DeviceReset(DeviceResetType.SOFT_RESET, deviceId))
            mutableUiState.value = ResetDiffuserUiState.ResetCompleted
            return
        }

        // Run factory reset
        // Guard to prevent duplicate runs
        if (taskManager.isRunning("com.daldevio.android.call_type.unclaim_device")) return
        taskManager.launch("com.daldevio.android.call_type.unclaim_device") {
            resetUseCase.run(DeviceSetupUseCase.DeviceSetupRequest(deviceId)).collectLatest { event ->
                when (event) {
                    is InProgress -> {
                        mutableUiState.value = ResetDiffuserUiState.ResetLoading
                    }

                    is Value -> {
                        Timber.i(this, "Unclaim diffuser success")
                        logAnalyticsEvent(DeviceReset(DeviceResetType.FACTORY_RESET, deviceId))
                        // The flag is set before ResetCompleted is emitted, so a collector
                        // reacting to that state already reads true.
                        factoryResetDone = true
                        mutableUiState.value = ResetDiffuserUiState.ResetCompleted
                    }

                    is Fail -> {
                        val t = event.throwable
                        Timber.e(this, "Unclaim diffuser error", t)
                        handleError(t)
                        // Idle is emitted only after handleError has posted the dialog or message,
                        // so the screen leaves the loading state once the error has been reported.
                        mutableUiState.value = ResetDiffuserUiState.ResetIdle
                    }
                }

            }
        }
    }
}
