/*
 * Reports car diffuser events (connect, disconnect, fan intensity, LED brightness, cartridge
 * change) through errorLogUseCase, and turns battery and Bluetooth connectivity updates into view
 * model changes. Each log method wraps its request in BatchRequestValues, runs it and consumes the
 * resulting flow, branching on Value and Fail emissions. Successful responses go to
 * showCarDiffuser, while failures are mostly only logged. The two handlers at the end map battery
 * levels to a banner and dispatch connectivity states to per-state handlers.
 */
package unnamed

import com.daldevio.base.analytics.CarFragranceStatus
import com.daldevio.base.logging.d
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.Value
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.car.entities.DiffuserBatteryDetailsData
import com.daldevio.datasources.entity.BatchEventErrorException
import kotlinx.coroutines.flow.collectLatest

/**
 * Declares no fields of its own; the use case and the helpers called below are not defined in this
 * class.
 */
class CarDiffuserController(
) : CarBaseViewModel() {
    
    suspend fun sendDiffuserState(
        diffuserId: String,
        batteryLevel: Float,
        firmwareVersion: String,
        wearTime: Long,
        cartridgeId: String,
        dateTimeSynthesized: String
    ) {
        // The connect result is handled by a ConnectEventLogCollector given this controller, the
        // cartridge id and the synthesized date-time. collectLatest cancels handling of an earlier
        // emission if a newer one arrives before it finishes.
        errorLogUseCase.run(
            BatchEventUseCase.BatchRequestValues(
                ConnectBatchEvent(
                    diffuserId,
                    batteryLevel = batteryLevel,
                    firmwareVersion = firmwareVersion,
                    wearTime = wearTime,
                    cartridgeId = cartridgeId
                )
            )
        ).collectLatest(ConnectEventLogCollector(this, cartridgeId, dateTimeSynthesized))
    }


    suspend fun logDiffuserDisconnect(
        diffuserId: String,
        timeStamp: Long,
        data: DiffuserBatteryDetailsData,
        cartridgeId: String,
        dateTimeSynthesized: String
    ) {
        errorLogUseCase.run(
            BatchEventUseCase.BatchRequestValues(
                DiffuserEventRequest(diffuserId, timeStamp = timeStamp, cartridgeId = cartridgeId)
            )
        ).collectLatest { event ->
            when (event) {
                is Value -> {
                    // The cast assumes every Value from this use case carries BatchResponseValues.
                    val result = event.responseValues as BatchEventUseCase.BatchResponseValues
                    // showCarDiffuser receives the result even when it is null. The fragrance
                    // status push below runs only for a non-null result, tagged DISCONNECT and
                    // carrying the battery data passed in.
                    showCarDiffuser(result.result)

                    if (result.result != null)
                        this.pushFragranceStatus(
                            result.result,
                            CarFragranceStatus.DISCONNECT,
                            data,
                            cartridgeId,
                            dateTimeSynthesized
                        )

                    AppLog.i(this, "Logged car diffuser disconnect event successfully!")
                }
                is Fail -> {
                    val error: Throwable = event.throwable
                    AppLog.w(this, "Unable to logg car diffuser disconnect event: $error")
                }
                else -> {}
            }
        }
    }

    
    suspend fun logFanIntensity(
        diffuserId: String,
        newFanIntensityValue: Int
    ) {
        errorLogUseCase.run(
            BatchEventUseCase.BatchRequestValues(
                FanIntensityRequest(diffuserId, fanIntensity = newFanIntensityValue)
            )
        ).collectLatest { event ->
            when (event) {
                is Value -> {
                    val result = event.responseValues as BatchEventUseCase.BatchResponseValues
                    showCarDiffuser(result.result)

                    AppLog.i(this, "Logged new fan intensity: $newFanIntensityValue")
                }
                is Fail -> {
                    val error: Throwable = event.throwable
                    // A BatchEventErrorException still carries a diffuser, so the view is
                    // refreshed from it even though logging failed; any other error is only
                    // logged. logLedBrightness has no such fallback and only logs its failures.
                    if (error is BatchEventErrorException) {
                        showCarDiffuser(error.carDiffuser)
                    }

                    AppLog.w(this, "Unable to logg the new fan intensity: $error")
                }
                else -> {}
            }
        }
    }
    
    suspend fun logLedBrightness(
        diffuserId: String,
        newLedBrightnessValue: Int
    ) {
        errorLogUseCase.run(
            BatchEventUseCase.BatchRequestValues(
                LedBrightnessRequest(diffuserId, ledBrightness = newLedBrightnessValue)
            )
        ).collectLatest { event ->
            when (event) {
                is Value -> {
                    val result = event.responseValues as BatchEventUseCase.BatchResponseValues
                    showCarDiffuser(result.result)

                    AppLog.i(this, "Logged new led brightness: $newLedBrightnessValue")
                }
                is Fail -> {
                    val error: Throwable = event.throwable
                    AppLog.w(this, "Unable to log the new led brightness: $error")
                }
                else -> {}
            }
        }
    }

    suspend fun logDiffuserChange(
        diffuserId: String,
        secret: String?,
        timeStamp: Long,
        cartridgeId: String
    ) {
        // Uses collect rather than collectLatest, so each emission is handled to completion, in
        // order, before the next one.
        errorLogUseCase.run(
            BatchEventUseCase.BatchRequestValues(
                CarDiffuserChangeRequest(
                    diffuserId,
                    secret = secret,
                    timeStamp = timeStamp,
                    cartridgeId = cartridgeId
                )
            )
        ).collect { event ->
            when (event) {
                is Value -> {
                    val result = event.responseValues as BatchEventUseCase.BatchResponseValues

                    // A missing result, bay or code gives "", and a null from getBayCode also
                    // gives "". So when both are missing they compare equal, and showCarDiffuser
                    // is then called with a result that may be null.
                    val code = result.result?.bay?.code ?: ""

                    val thisBayCode = getBayCode() ?: ""

                    if (thisBayCode == code) {
                        AppLog.d(this, "Trigger mediator notification with response for code: $code")

                        showCarDiffuser(result.result)
                    }

                    // A null or blank secret, such as "" or "  ", marks the event as a removal;
                    // any other value marks it as an insertion. The label only affects the log
                    // line.
                    val changeType = if (secret.isNullOrBlank()) "removed" else "inserted"

                    AppLog.i(this, "Logged remove or change car diffuser fruck! [$changeType]")
                }
                is Fail -> {
                    val error: Throwable = event.throwable
                    AppLog.w(this, "Unable to logg remove or change car diffuser fruck: $error")
                }
                else -> {}
            }
        }
    }

    suspend fun batteryLevelHandler(batteryDetails: DiffuserBatteryDetailsData?) {
        if (batteryDetails != null) {
            // Levels 0 to 10 show the low-battery banner and 11 to 100 hide it, so 10 shows it and
            // 11 hides it. Null details or a level outside 0..100 leave the banner unchanged.
            if (batteryDetails.level in 0..10) {
                updateBanner(true, DiffuserControlStatusBannersType.BATTERY_LOW)
            } else if (batteryDetails.level in 11..100) {
                updateBanner(false, DiffuserControlStatusBannersType.BATTERY_LOW)
            }
        }
    }

    suspend fun connectivityStateHandler(state: BLEDeviceConnectivityState) {
        // When this gate is false, neither onConnectivityStateReceived nor any per-state handler
        // runs, but updateConnectivityState below still does. For every accepted state,
        // onConnectivityStateReceived runs before dispatch, including states the when ignores,
        // such as any Connected state that is not Connected.Default.
        if (shouldHandleConnectivityState()) {
            onConnectivityStateReceived()
            when (state) {
                is BLEDeviceConnectivityState.Connected.Default ->
                    handleConnected(state)

                is BLEDeviceConnectivityState.Disconnecting -> handleDisconnecting()

                is BLEDeviceConnectivityState.Connecting -> handleConnecting(state)

                is BLEDeviceConnectivityState.Disconnected -> handleDisconnected(state)

                is BLEDeviceConnectivityState.Error -> handleError(state)

                is BLEDeviceConnectivityState.Discovered -> handleDiscovered(state)

                else -> {}
            }
        }

        // update diffuser connectivity state as last thing
        updateConnectivityState(state)
    }
}
