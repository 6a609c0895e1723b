/*
 * Drives the firmware-update screen state for one diffuser, which the UI reads through the
 * read-only stateFlow. On creation, unless the hardware version marks a V2 diffuser, a background
 * task collects device-state updates and stores the latest device type and firmware version in
 * fields. If the device reports version data but no OTA status, a separate use case is asked
 * whether an update will run, which moves the state to UpdateAvailable or UpToDate. OTA statuses
 * that the device reports move the state through Progress to Finished. Observation failures,
 * including the polling timeout, lead to UpToDate, Stuck or a generic error, and analytics events
 * mark the start and the end of an update.
 */
package unnamed

import android.app.Application
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.DiffuserUpdatingScreenEvent
import com.daldevio.base.analytics.FirmwareUpdateFinish
import com.daldevio.base.analytics.FirmwareUpdateStart
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.Value
import com.daldevio.homeonboarding.homesetup.updateinfo.common.OtaObservationDistinctValueTimeoutException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.koin.core.component.inject

/**
 * The deviceId is used as the serial number in analytics events and as the MAC address in the OTA
 * status request.
 */
class DiffuserOtaUpdateViewModel(application: Application, val deviceId : String, private val analyticsSetupFlow : AnalyticsAppFlow, private val hwVersion: String) : BaseViewModel(application), Loggable {

    override val domain = Domain.V4SETUP

    override val fileName: String = "DiffuserOtaUpdateViewModel"

    /**
     * Both use cases are resolved through Koin's lazy inject delegate, so they are looked up on
     * first use inside the launched tasks.
     */
    private val observeHomeDiffuserUseCase : ObserveDeviceStateUseCase by inject()

    private val getOtaStatusUseCase : GetOtaStatusUseCase by inject()

    /**
     * Holds the last device type seen by the observation, or null before the first Value; the
     * timeout handler falls back to UNKNOWN while it is null.
     */
    private var deviceType : DiffuserModel? = null

    private var firmwareVersion : DiffuserVersion? = null


    // Seconds to wait for a new OTA status value before considering the OTA operation as stuck
    private val otaObservationTimeout = FeatureFlags.Remote.otaObservationTimeout

    /**
     * A hwVersion that cannot be parsed yields null and counts as not V2, so observation still
     * starts for it.
     */
    private val isV2Diffuser = DiffuserVersion.fromRawVersion(hwVersion)?.isV2Diffuser() ?: false

    private val otaState = MutableStateFlow<OtaUpdateState>(
        // "Ready" is the initial state for V2 diffusers, which do not start the OTA observation
        if (isV2Diffuser) OtaUpdateState.Ready else OtaUpdateState.Idle
    )

    val stateFlow: StateFlow<OtaUpdateState> = otaState.asStateFlow()

    /**
     * Ready is never changed for V2 diffusers, because every state change in this class is
     * triggered from the observation started here.
     */
    init {
        if (!isV2Diffuser) {
            observeHomeDiffuser()
        }
    }

    /**
     * A timeout while the state is still Idle means that no OTA was ever seen. A timeout in any
     * state other than Idle or Finished is treated as a stuck update. Every error, timeout or not,
     * is also logged as a warning at the end.
     */
    private fun handleOtaError(throwable: Throwable) {
        if (throwable is OtaObservationDistinctValueTimeoutException) {
            ALog.w(this, "Diffuser ota observation timeout. No new value received within $otaObservationTimeout seconds.")
            if (otaState.value is OtaUpdateState.Idle) {
                // No OTA was observed, so the diffuser is considered up to date
                otaState.update { OtaUpdateState.UpToDate }
            } else if (otaState.value !is OtaUpdateState.Finished) {
                // Here OTA status is probably stuck. Send analytics and set state to Stuck
                ALog.w(this, "Diffuser ota stuck. No new value received within $otaObservationTimeout seconds.")
                // The stuck case is reported as a failed finish, using the type and version last
                // stored by the observation.
                logAnalyticsEvent(
                    FirmwareUpdateFinish(
                        diffuserData = DiffuserData(
                            serialNumber = deviceId,
                            type = DiffuserAnalyticsMapper.analyticsType(deviceType ?: DiffuserModel.UNKNOWN)
                        ),
                        success = false,
                        diffuserSoftwareVersion = firmwareVersion.toString(),
                        appFlow = analyticsSetupFlow,
                        // Setup version is always reported as onboarding v1
                        setupVersion = DiffuserSetupVersion.V4_ONBOARDING_V1.serializedName
                    )
                )
                otaState.update { OtaUpdateState.Stuck }
            }
        } else {
            // Any other failure leaves otaState unchanged and passes only the exception message
            // on.
            postOrGenericError(throwable.message)
        }

        ALog.w(this, "Operation error", throwable)
    }

    /**
     * Public, and also called internally once the diffuser is known to be up to date, so that the
     * observation and the status request both stop.
     */
    fun disposeTasks() {
        ALog.d(this, "DiffuserOtaUpdateViewModel Task manager disposeAll called.")
        taskManager.disposeAll()
    }

    /**
     * isInProgress selects the branch. Missing progress defaults to 100 for a FINISHED status and
     * to 0 otherwise: FINISHED with null gives 100, another status with null gives 0, and a
     * reported 42 stays 42.
     */
    private fun applyOtaStatus(otaStatusData: OtaStatusData, deviceType: DiffuserModel, fwVersion: DiffuserVersion?) {
        // Convert otaStatus to OtaUpdateState
        if (otaStatusData.isInProgress) {
            val progressPercent =
                if (otaStatusData.status == OtaStatus.FINISHED) {
                    // Use 100 as a fallback when a FINISHED status reports no progress
                    otaStatusData.progress ?: 100
                } else {
                    // Use 0 as a fallback when no progress is reported
                    otaStatusData.progress ?: 0
                }

            // On the first in-progress status the state moves to Progress(0) and the start event
            // is logged. The check below then applies the real percent in the same call, so from
            // Idle with progress 37 the state ends at Progress(37).
            if (otaState.value is OtaUpdateState.Idle || otaState.value is OtaUpdateState.UpdateAvailable) {
                // OTA has started
                ALog.i(this, "Ota update started")
                otaState.update { OtaUpdateState.Progress(0) }
                logAnalyticsEvent(
                    FirmwareUpdateStart(
                        screen = DiffuserUpdatingScreenEvent(
                            flow = AnalyticsAppFlow.ONBOARDING,
                            deviceType = DiffuserAnalyticsMapper.screenDeviceType(deviceType)
                        ),
                        diffuserData = DiffuserData(
                            serialNumber = deviceId,
                            type = DiffuserAnalyticsMapper.analyticsType(deviceType)
                        ),
                        diffuserSoftwareVersion = fwVersion.toString(),
                        appFlow = analyticsSetupFlow
                    )
                )
            }

            // The percent is applied only while the state is Progress, so in-progress statuses
            // that arrive in Stuck, UpToDate or Finished are ignored.
            val currentOtaState = stateFlow.value
            if (currentOtaState is OtaUpdateState.Progress) {
                otaState.update {
                    ALog.d(this, "Ota status: $otaStatusData")
                    OtaUpdateState.Progress(progressPercent)
                }
            }
        } else {
            // OTA is done
            otaState.update { currentState ->
                if (currentState !is OtaUpdateState.Finished) {
                    val diffuserData = DiffuserData(
                        serialNumber = deviceId,
                        type = DiffuserAnalyticsMapper.analyticsType(deviceType)
                    )

                    // Only FINISHED counts as success; any other status that is no longer in
                    // progress is reported as a failed update.
                    val success = otaStatusData.status == OtaStatus.FINISHED
                    ALog.i(this, "Ota update done [ota:$otaStatusData], success: [$success]")
                    logAnalyticsEvent(
                        FirmwareUpdateFinish(
                            diffuserData = diffuserData,
                            success = success,
                            diffuserSoftwareVersion = fwVersion.toString(),
                            appFlow = analyticsSetupFlow,
                            // Setup version is always reported as onboarding v1
                            setupVersion = DiffuserSetupVersion.V4_ONBOARDING_V1.serializedName
                        )
                    )
                }
                OtaUpdateState.Finished
            }
        }
    }

    private fun observeHomeDiffuser() {
        // The task key prevents a second collection from starting while one is already running.
        if (taskManager.isRunning("com.daldevio.android.call_type.observe_home_diffuser")) {
            return
        }

        // The polling timeout is passed to the use case, and the resulting
        // OtaObservationDistinctValueTimeoutException reaches this class only through the Fail
        // branch below.
        taskManager.launch("com.daldevio.android.call_type.observe_home_diffuser", LocalDispatchers.IO) {
            observeHomeDiffuserUseCase.run(
                ObserveDeviceStateUseCase.Request(
                    deviceId = deviceId,
                    pollingTimeout = otaObservationTimeout,
                )
            ).collect {
                when (it) {
                    is InProgress -> Unit
                    is Value -> {
                        // The fields are updated on every Value before any check, so the timeout
                        // handler always sees the latest device data.
                        val responseValues = it.responseValues

                        // Update device info
                        deviceType = responseValues.deviceType
                        firmwareVersion = responseValues.firmwareVersion

                        // The getter has just checked these three values for null, and it holds
                        // only when no OTA status was reported.
                        if (responseValues.hasAllResponseValues) {
                            // Can perform OTA status fetch
                            requestOtaStatus(
                                deviceId,
                                responseValues.currentOtaVersion!!,
                                responseValues.deviceVersion!!,
                                responseValues.model!!,
                            )
                        }

                        // A reported OTA status is applied directly and skips the status endpoint.
                        responseValues.otaStatus?.also { otaStatusData ->
                            applyOtaStatus(otaStatusData, responseValues.deviceType, firmwareVersion)
                        }
                    }
                    is Fail -> {
                        ALog.e(this@DiffuserOtaUpdateViewModel, "Observe device error")
                        val exception = it.throwable
                        handleOtaError(exception)
                        ALog.e(this@DiffuserOtaUpdateViewModel, "Observe device error", exception)
                    }
                }
            }
        }
    }

    private fun requestOtaStatus(deviceId: String, currentOtaVersion: Int, deviceVersion: String, model: Int) {
        // While a status request is running, further Values that would trigger one are dropped.
        if (taskManager.isRunning("com.daldevio.android.call_type.get_ota_status")) {
            return
        }

        taskManager.launch {
            // Check for OTA updates, if no otaStatus was emitted
            val otaStatusRequest = GetOtaStatusUseCase.OtaStatusRequestValues(
                macAddress = deviceId,
                deviceVersion = deviceVersion,
                model = model,
                currentOtaVersion = currentOtaVersion,
            )
            ALog.i(this@DiffuserOtaUpdateViewModel, "Will call ota status endpoint.")
            getOtaStatusUseCase.run(otaStatusRequest).collect { operation ->
                when (operation) {
                    is InProgress -> Unit
                    is Value -> {
                        // If willOta is false, the state becomes UpToDate and disposeTasks ends
                        // this request and the observation from inside this task.
                        val willOta = operation.responseValues.willOta
                        if (willOta) {
                            ALog.i(this@DiffuserOtaUpdateViewModel, "OTA Update available.")
                            otaState.update { OtaUpdateState.UpdateAvailable }
                        } else {
                            ALog.i(this@DiffuserOtaUpdateViewModel, "Diffuser is up to date.")
                            otaState.update { OtaUpdateState.UpToDate }
                            disposeTasks()
                        }
                    }
                    is Fail -> {
                        // No state change here; the observation timeout handles a stuck OTA.
                        ALog.e(this@DiffuserOtaUpdateViewModel, "Failed to obtain ota status.", operation.throwable)
                    }
                }
            }
        }
    }

    /**
     * Requires a missing otaStatus as well as all three request inputs, so the status endpoint is
     * queried only when the device itself reports no OTA.
     */
    private val ObserveDeviceStateUseCase.Response.hasAllResponseValues : Boolean
        get() {
            return otaStatus == null && currentOtaVersion != null && deviceVersion != null && model != null
        }
}
