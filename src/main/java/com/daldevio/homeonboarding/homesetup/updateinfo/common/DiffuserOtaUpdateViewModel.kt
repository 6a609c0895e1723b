/*
 * Drives the diffuser firmware-update screen: it watches a device's over-the-air update status
 * through an observation use case, turns each reported status into a DiffuserOtaUpdateUiState, and
 * sends matching analytics events. Non-V2 hardware starts observing in init, while V2 hardware
 * starts in Checking and begins observing only when restartOtaObservationIfNeeded is called. When
 * an observation result has no status but has version and model data, a second task asks whether
 * target firmware exists, and its answer yields UpdateAvailable or UpToDate. Each long-running
 * call goes through taskManager under a fixed call-type string, and isRunning checks on that
 * string stop a second copy from starting. Unclaiming the device is a separate task that reports
 * through isUnclaimInProgress and a completion callback.
 */
package com.daldevio.homeonboarding.homesetup.updateinfo.common

import android.app.Application

import com.daldevio.base.analytics.CheckingForFirmwareUpdates
import com.daldevio.base.analytics.DiffuserAnalyticsType
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.DiffuserUpToDate
import com.daldevio.base.analytics.FirmwareUpdateAvailable
import com.daldevio.base.analytics.FirmwareUpdateCheckTimeout
import com.daldevio.base.analytics.FirmwareUpdateFailed
import com.daldevio.base.analytics.FirmwareUpdateFinish
import com.daldevio.base.analytics.FirmwareUpdateStart
import com.daldevio.base.analytics.ForgetDeviceCompleted
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.Onboarding
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.Value
import com.daldevio.base.utility.isPlus
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.diffuser.OtaStatusData
import com.daldevio.datasources.entity.diffuser.OtaStatusEnum
import com.daldevio.datasources.usecase.UnclaimDeviceUseCase

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest

import org.koin.android.annotation.KoinViewModel
import org.koin.core.annotation.InjectedParam
import org.koin.core.component.inject

import timber.log.Timber
import unnamed.DiffuserAnalyticsMapper

/**
 * ViewModel for managing Diffuser OTA (Over-The-Air) firmware update logic.
 *
 * Responsibilities:
 * - Observes diffuser OTA status via use cases and translates raw events into
 *   UI state ([DiffuserOtaUpdateUiState]).
 * - Handles analytics logging for update lifecycle and timeouts.
 * - Manages background/foreground transitions, restart, and cancellation of
 *   OTA observation and device unclaiming.
 *
 * Notes:
 * - The initial state and the automatic start of observation depend on [isV2Diffuser].
 * - Uses tasks to drive use case flows and guards with `taskManager` to avoid duplicate work.
 *
 * @property deviceId Target diffuser device ID.
 * @property analyticsSetupFlow App analytics flow to attribute events.
 * @property hwVersion Hardware version string for the diffuser.
 * @property deviceType Diffuser model for analytics attribution.
 */
@KoinViewModel
class DiffuserOtaUpdateViewModel(
    application: Application,
    @InjectedParam val deviceId: String,
    @InjectedParam private val analyticsSetupFlow: AnalyticsAppFlow,
    @InjectedParam private val hwVersion: String,
    @InjectedParam private val deviceType: DiffuserModel,
) : BaseViewModel(application), Loggable {

    override val domain: Domain
        get() = Domain.V4SETUP

    override val fileName: String
        get() = "DiffuserOtaUpdateViewModel"

    private val observeDiffuserOtaUseCase by inject<ObserveDiffuserOtaUseCase>()
    private val getOtaTargetStatusUseCase by inject<GetOtaTargetStatusUseCase>()

    private val unclaimDeviceUseCase by inject<UnclaimDeviceUseCase>()
    /**
     * Read once at construction. The same number is passed as the observation's delaySeconds and
     * reported in timeout analytics, so the two agree for one ViewModel.
     */
    private val otaUpdateTimeoutSeconds = FeatureFlags.Remote.otaObservationTimeout
    /**
     * Counts InProgress emissions across all unclaimDevice calls and is never reset. It decides
     * when a failed unclaim still invokes the callback.
     */
    private var unclaimAttempts = 0

    /** Whether the hardware version identifies a V2 diffuser. */
    private val isV2Diffuser: Boolean = DiffuserVersion.fromRawVersion(hwVersion)?.isV2Diffuser() ?: false

    /** Backing state for OTA update UI. */
    private val _uiState = MutableStateFlow(if (isV2Diffuser) DiffuserOtaUpdateUiState.Checking else DiffuserOtaUpdateUiState.Idle)

    /** Public OTA update UI state stream. */
    val uiState: StateFlow<DiffuserOtaUpdateUiState> = _uiState.asStateFlow()

    /** Whether an unclaim flow is in progress. */
    private val _isUnclaimInProgress = MutableStateFlow(false)
    /**
     * Set to true before the unclaim task launches, and set back to false on both a Value and a
     * Fail result.
     */
    val isUnclaimInProgress: StateFlow<Boolean> = _isUnclaimInProgress.asStateFlow()

    /** Latest device firmware version observed from API. */
    private var _deviceFwVersion: DiffuserVersion? = null

    /** Latest diffuser type observed from API. */
    private var _deviceType: DiffuserModel? = null

    /** Analytics-friendly diffuser type for attribution. */
    private val analyticsDiffuserType: DiffuserAnalyticsType =
        DiffuserAnalyticsMapper.mapToDiffuserAnalyticsType(deviceType)

    /** Analytics-friendly setup variant for attribution. */
    private val analyticsDiffuserVariant: DiffuserSetupVersion =
        DiffuserAnalyticsMapper.map(deviceType)

    init {
        // If the hardware string doesn't parse, isV2Diffuser is false and observation starts here
        // at once; V2 diffusers wait for restartOtaObservationIfNeeded.
        if (!isV2Diffuser) observeDeviceOta()
    }

    /**
     * Translates OTA status data into UI state and analytics events.
     *
     * Side effects:
     * - Updates [uiState].
     * - Emits analytics events for start, finish, and failure.
     */
    private fun handleOtaUpdate(
        otaStatusData: OtaStatusData,
        deviceType: DiffuserModel,
        fwVersion: DiffuserVersion?,
    ) {
        // Read before the ERROR check but used only in the branches below it, so an ERROR status
        // wins even when the device also reports progress.
        val isInProgress = otaStatusData.isOtaInProgress

        // First check for explicit error status
        if (otaStatusData.status == OtaStatusEnum.ERROR) {
            // ERROR moves to Completed, not Failed, so a later non-in-progress report still passes
            // the check below and logs a finish event. A later in-progress report is ignored,
            // because Completed is neither Idle nor UpdateAvailable.
            _uiState.value = DiffuserOtaUpdateUiState.Completed
            // Uses the stored _deviceFwVersion rather than a parameter; a null version becomes the
            // text "null" through the string template.
            logEvent(
                FirmwareUpdateFailed(
                    diffuser =
                        DiffuserData(
                            id = deviceId,
                            diffuserType = analyticsDiffuserType,
                            hw = hwVersion,
                            fw = "$_deviceFwVersion",
                        ),
                    currentFirmware = "$_deviceFwVersion",
                    flow = analyticsSetupFlow,
                    variant = analyticsDiffuserVariant.serializedName,
                    errorMessage = "OTA State - Error",
                ),
            )
            // Returning here keeps an ERROR status from also being treated as a finished or failed
            // update below.
            return
        }

        // Handle OTA in progress states
        if (isInProgress) {
            // A finished update without reported progress counts as 100%
            val progress =
                if (otaStatusData.status == OtaStatusEnum.FINISHED) {
                    // Example: status FINISHED, progress null and isOtaInProgress true gives 100;
                    // any other status with null progress gives 0.
                    otaStatusData.progress ?: 100
                } else {
                    otaStatusData.progress ?: 0
                }

            // Only transition from Idle or UpdateAvailable to UpdateInProgress
            if (_uiState.value is DiffuserOtaUpdateUiState.Idle ||
                _uiState.value is DiffuserOtaUpdateUiState.UpdateAvailable
            ) {
                Timber.i(this, "Ota update started")
                // The start event fires only on this transition, so later progress reports, which
                // find UpdateInProgress already, don't log it again. The 0 is overwritten just
                // below in the same call.
                _uiState.value = DiffuserOtaUpdateUiState.UpdateInProgress(percent = 0)
                logEvent(
                    FirmwareUpdateStart(
                        source =
                            Onboarding.DiffuserUpdateScreenEvent(
                                diffuserSetupVersion = DiffuserAnalyticsMapper.map(deviceType),
                                flow = analyticsSetupFlow,
                            ),
                        diffuser =
                            DiffuserData(
                                id = deviceId,
                                diffuserType = analyticsDiffuserType,
                                hw = hwVersion,
                                fw = "$fwVersion",
                            ),
                        currentFirmware = "$fwVersion",
                        flow = analyticsSetupFlow,
                    ),
                )
            }
            // Checked again after the transition so the first report's real percent is applied at
            // once. In Checking, Completed, Unknown, Failed or UpToDate, the progress is ignored.
            if (uiState.value is DiffuserOtaUpdateUiState.UpdateInProgress) {
                Timber.d(this, "Ota progress status...", null, null, mapOf("ota_progress" to otaStatusData))
                _uiState.value = DiffuserOtaUpdateUiState.UpdateInProgress(percent = progress)
            }
        } else {
            // OTA is not in progress
            if (_uiState.value !is DiffuserOtaUpdateUiState.Failed &&
                _uiState.value !is DiffuserOtaUpdateUiState.UpToDate
            ) {
                // A finish event is logged unless the state is already Failed or UpToDate, so
                // repeated terminal reports log it only once; success reflects only whether the
                // status is FINISHED.
                val status = otaStatusData.status
                val isOtaSuccess = status == OtaStatusEnum.FINISHED
                Timber.i(this, "Ota update done.", null, null, mapOf(
                            "ota_status_data" to otaStatusData,
                            "ota_success" to isOtaSuccess,
                        ))
                // fwVersion here is the argument from the caller, while the ERROR branch above
                // uses the stored field.
                logEvent(
                    FirmwareUpdateFinish(
                        diffuser =
                            DiffuserData(
                                id = deviceId,
                                diffuserType = analyticsDiffuserType,
                                hw = hwVersion,
                                fw = "$fwVersion",
                            ),
                        success = isOtaSuccess,
                        currentFirmware = "$fwVersion",
                        flow = analyticsSetupFlow,
                        variant = analyticsDiffuserVariant.serializedName,
                    ),
                )
            }
            // The state is set even when the log was skipped. A Failed state therefore becomes
            // UpToDate if a later report says FINISHED, and the reverse also holds.
            _uiState.value =
                if (otaStatusData.status == OtaStatusEnum.FINISHED) {
                    DiffuserOtaUpdateUiState.UpToDate
                } else {
                    DiffuserOtaUpdateUiState.Failed
                }
        }
    }

    /**
     * Handles Fail results from both observation and unclaim. Only the timeout exception gets
     * OTA-specific handling, and each error is also logged as a warning at the end.
     */
    private fun handleRequestError(throwable: Throwable) {
        val diffuserData =
            DiffuserData(
                id = deviceId,
                diffuserType = analyticsDiffuserType,
                hw = hwVersion,
                fw = "$_deviceFwVersion",
            )
        // The timeout exception means the observation emitted no new distinct value within the
        // configured seconds.
        if (throwable is OtaObservationDistinctValueTimeoutException) {
            Timber.w(this, "Diffuser ota observation timeout. No new value received within OTA timeout seconds.", null, null, mapOf(
                        "ota_timeout_seconds" to otaUpdateTimeoutSeconds,
                    ))
            // Idle here means no update activity has been seen yet. The silence is therefore
            // treated as a timed-out update check rather than a stuck update.
            if (_uiState.value is DiffuserOtaUpdateUiState.Idle) {
                // otaCheckTimeoutSeconds uses the configured value converted to Long. variant is
                // passed as the type itself here, while the other events pass serializedName.
                logEvent(
                    FirmwareUpdateCheckTimeout(
                        diffuser = diffuserData,
                        otaCheckTimeoutSeconds = otaUpdateTimeoutSeconds.toLong(),
                        flow = analyticsSetupFlow,
                        variant = analyticsDiffuserVariant,
                    ),
                )
                // _deviceType is null until the first Value arrives, which makes this comparison
                // false and leaves the screen in Checking.
                if (_deviceType?.isPlus() == true) {
                    _uiState.value = DiffuserOtaUpdateUiState.UpToDate
                } else {
                    _uiState.value = DiffuserOtaUpdateUiState.Checking
                }
            } else {
                // Any other state, including the Checking that V2 diffusers start in, counts as a
                // stuck update. Both a failed finish and a failure event are logged.
                Timber.w(this, "Diffuser ota stuck. No new value received within OTA timeout seconds.", null, null, mapOf(
                            "ota_timeout_seconds" to otaUpdateTimeoutSeconds,
                        ))
                logEvent(
                    FirmwareUpdateFinish(
                        diffuser = diffuserData,
                        success = false,
                        currentFirmware = "$_deviceFwVersion",
                        flow = analyticsSetupFlow,
                        variant = analyticsDiffuserVariant.serializedName,
                    ),
                )
                logEvent(
                    FirmwareUpdateFailed(
                        diffuser = diffuserData,
                        currentFirmware = "$_deviceFwVersion",
                        flow = analyticsSetupFlow,
                        variant = analyticsDiffuserVariant.serializedName,
                        errorMessage = "Diffuser ota stuck. No new value received within OTA timeout seconds.",
                    ),
                )
                // Unknown is neither Failed nor UpToDate, so a later non-in-progress report still
                // logs a finish event and settles the state.
                _uiState.value = DiffuserOtaUpdateUiState.Unknown
            }
        } else {
            // Handle other errors through the base error handler
            handleError(throwable.message)
        }
        // Runs after both branches, so the throwable is logged for timeouts and other errors
        // alike.
        Timber.w(this, "Operation error", throwable)
    }

    /**
     * Starts observing diffuser OTA data via use case and updates state/analytics.
     */
    private fun observeDeviceOta() {
        // The guard uses the same call-type string as launch. Calls from init and from
        // restartOtaObservationIfNeeded therefore result in one observation.
        if (taskManager.isRunning("com.daldevio.android.call_type.observe_home_diffuser")) return
        taskManager.launch(callType = "com.daldevio.android.call_type.observe_home_diffuser", coroutineDispatcher = LocalDispatchers.IO) {
            // collectLatest drops unfinished handling of an older emission when a newer one
            // arrives.
            observeDiffuserOtaUseCase
                .run(
                    ObserveDiffuserOtaUseCase.DeviceObservationRequest(
                        deviceId = deviceId,
                        delaySeconds = otaUpdateTimeoutSeconds.toLong(),
                    ),
                ).collectLatest { response ->
                    when (response) {
                        is InProgress -> {
                            // InProgress emissions log a check event with a null firmware version,
                            // since none has been read yet.
                            logEvent(
                                CheckingForFirmwareUpdates(
                                    diffuser =
                                        DiffuserData(
                                            id = deviceId,
                                            diffuserType = analyticsDiffuserType,
                                            hw = hwVersion,
                                            fw = null,
                                        ),
                                    flow = analyticsSetupFlow,
                                    variant = analyticsDiffuserVariant.serializedName,
                                ),
                            )
                        }
                        is Value -> {
                            val otaRepoResponse = response.responseValues
                            // Stored before either branch, so handleRequestError's timeout path
                            // and later failure analytics use the latest type and version.
                            _deviceType = otaRepoResponse.deviceType
                            _deviceFwVersion = otaRepoResponse.fwVersion
                            // The predicate requires a null otaStatusData, so one response either
                            // triggers the target-status request or feeds handleOtaUpdate, never
                            // both. It also checks the three values asserted non-null below.
                            if (shouldTriggerOtaStatusRequest(otaRepoResponse)) {
                                requestOtaTargetStatus(
                                    deviceId = deviceId,
                                    currentOtaVersion = otaRepoResponse.otaVersion!!,
                                    deviceVersion = otaRepoResponse.diffuserVersion!!,
                                    model = otaRepoResponse.modelCode!!,
                                    fwVersion = otaRepoResponse.fwVersion,
                                )
                            }
                            // Passes the response's device type but the stored firmware version,
                            // which was just set from the same response.
                            otaRepoResponse.otaStatusData?.let { otaStatusData ->
                                handleOtaUpdate(
                                    otaStatusData = otaStatusData,
                                    deviceType = otaRepoResponse.deviceType,
                                    fwVersion = _deviceFwVersion,
                                )
                            }
                        }
                        is Fail -> {
                            Timber.e(this, "Observe device error")
                            // The resulting state change depends on the exception type checked in
                            // handleRequestError.
                            handleRequestError(response.throwable)
                            Timber.e(this, "Observe device error", response.throwable)
                        }
                    }
                }
        }
    }

    /**
     * Predicate to decide if OTA target status endpoint should be called.
     */
    private fun shouldTriggerOtaStatusRequest(responseValues: ObserveDiffuserOtaUseCase.OtaObservationResult): Boolean =
        responseValues.otaStatusData == null &&
            (responseValues.otaVersion != null) &&
            responseValues.diffuserVersion?.isNotEmpty() == true &&
            responseValues.modelCode != null

    /**
     * Requests OTA target status and derives the next UI state: UpdateAvailable or UpToDate.
     */
    private fun requestOtaTargetStatus(
        deviceId: String,
        currentOtaVersion: Int,
        deviceVersion: String,
        model: Int,
        fwVersion: DiffuserVersion?,
    ) {
        // While a target-status call runs, further status-less observation values don't launch
        // overlapping calls.
        if (taskManager.isRunning("com.daldevio.android.call_type.get_ota_status")) return
        val diffuserData =
            DiffuserData(
                id = deviceId,
                diffuserType = analyticsDiffuserType,
                hw = hwVersion,
                fw = "$fwVersion",
            )
        // No dispatcher is passed here, unlike the observation task, which runs on
        // LocalDispatchers.IO.
        taskManager.launch(callType = "com.daldevio.android.call_type.get_ota_status") {
            Timber.i(this, "Will call ota status endpoint.")
            getOtaTargetStatusUseCase
                .run(
                    GetOtaTargetStatusUseCase.OtaTargetRequest(
                        deviceId = deviceId,
                        deviceVersion = deviceVersion,
                        firmwareType = model,
                        firmwareVariant = currentOtaVersion,
                    ),
                ).collectLatest { otaTargetResult ->
                    when (otaTargetResult) {
                        is InProgress -> Unit
                        is Value -> {
                            val otaData = otaTargetResult.responseValues
                            // When willOta is true, the screen shows UpdateAvailable and
                            // observation continues, so progress reports can follow. When it is
                            // false, the screen shows UpToDate and observation is cancelled.
                            if (otaData.willOta) {
                                logEvent(
                                    FirmwareUpdateAvailable(
                                        diffuser = diffuserData,
                                        flow = analyticsSetupFlow,
                                        variant = analyticsDiffuserVariant.serializedName,
                                    ),
                                )
                                Timber.i(this, "OTA Update available.")
                                _uiState.value = DiffuserOtaUpdateUiState.UpdateAvailable
                            } else {
                                logEvent(
                                    DiffuserUpToDate(
                                        diffuser = diffuserData,
                                        flow = analyticsSetupFlow,
                                        variant = analyticsDiffuserVariant.serializedName,
                                    ),
                                )
                                Timber.i(this, "Diffuser is up to date.")
                                _uiState.value = DiffuserOtaUpdateUiState.UpToDate
                                // An up-to-date diffuser needs no progress tracking, so the
                                // observation started by observeDeviceOta is cancelled.
                                cancelOtaObservation()
                            }
                        }
                        is Fail -> {
                            // A failed target check logs analytics only; the UI state stays as it
                            // was.
                            logEvent(
                                FirmwareUpdateFailed(
                                    diffuser = diffuserData,
                                    currentFirmware = "$fwVersion",
                                    flow = analyticsSetupFlow,
                                    variant = analyticsDiffuserVariant.serializedName,
                                    errorMessage = otaTargetResult.throwable.message,
                                ),
                            )
                            Timber.e(
                                this,
                                "Failed to obtain ota status.",
                                otaTargetResult.throwable,
                            )
                        }
                    }
                }
        }
    }

    /** Cancels OTA observation and any related tasks. */
    fun cancelOtaObservation() {
        Timber.d(this, "DiffuserOtaUpdateViewModel Task manager disposeAll called.")
        // Called from the up-to-date path and from onAppBackgrounded. Afterwards
        // restartOtaObservationIfNeeded checks isRunning again before starting a new observation.
        taskManager.disposeAll()
    }

    /** Pauses OTA observation when app is backgrounded (unless update is in progress). */
    fun onAppBackgrounded() {
        // During UpdateInProgress, observation keeps running so progress is not lost. Otherwise
        // the state resets to Idle, so a later timeout counts as a check timeout, and new progress
        // triggers the start event again.
        if (_uiState.value !is DiffuserOtaUpdateUiState.UpdateInProgress) {
            _uiState.value = DiffuserOtaUpdateUiState.Idle
            cancelOtaObservation()
        }
    }

    /** Restarts OTA observation if not currently running. */
    fun restartOtaObservationIfNeeded() {
        // Calling this while observation runs does nothing; observeDeviceOta repeats the same
        // check.
        if (!taskManager.isRunning("com.daldevio.android.call_type.observe_home_diffuser")) {
            observeDeviceOta()
        }
    }

    /**
     * Triggers device unclaim and invokes [onUnclaimDone] on completion or on a failure after two attempts.
     */
    fun unclaimDevice(onUnclaimDone: () -> Unit) {
        // A second call while the unclaim task runs is dropped, and its callback is never invoked.
        if (taskManager.isRunning("com.daldevio.android.call_type.unclaim_device")) return
        _isUnclaimInProgress.value = true
        taskManager.launch("com.daldevio.android.call_type.unclaim_device") {
            // Each InProgress emission adds to unclaimAttempts. Example: the first call emits
            // InProgress (count 1) then Fail, so the flag clears without the callback. A second
            // call reaches 2, and its Fail invokes onUnclaimDone.
            unclaimDeviceUseCase.run(UnclaimDeviceUseCase.UnclaimRequest(deviceId = deviceId))
                .collectLatest { response ->
                    when (response) {
                        is InProgress -> unclaimAttempts++
                        is Value -> {
                            // This event goes through analyticsRepository directly, not the
                            // logEvent helper used by the OTA events.
                            analyticsRepository.logEvent(
                                ForgetDeviceCompleted(deviceId, analyticsSetupFlow),
                            )
                            _isUnclaimInProgress.value = false
                            // The flag is cleared before the callback runs.
                            onUnclaimDone()
                        }
                        is Fail -> {
                            Timber.e(this, "Unclaim device error", response.throwable)
                            // Unclaim failures take the non-timeout path of handleRequestError
                            // unless the exception is the observation timeout type.
                            handleRequestError(response.throwable)
                            _isUnclaimInProgress.value = false
                            if (unclaimAttempts >= 2) onUnclaimDone()
                        }
                    }
                }
        }
    }

}
