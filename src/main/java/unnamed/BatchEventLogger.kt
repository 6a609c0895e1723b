/*
 * Groups diffuser events into batches, one per key, and sends each batch in a single repository
 * call once no new event has arrived for a short delay. addEvent turns an event into its request
 * entity. It then adds the entity and a CompletableDeferred to the batch for its fileName and
 * restarts that batch's delayed flush job. flushBatch copies and removes the batch under the
 * shared mutex and sends it. Every caller waiting on that batch gets the same response or the same
 * exception.
 */
package unnamed

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UserManager
import com.daldevio.rest.services.cardiffusersetup.AccelerometerSettingsChangedBatchedEventRequestEntity
import com.daldevio.rest.services.cardiffusersetup.BatchEventRequestEntity
import com.daldevio.rest.services.cardiffusersetup.BatteryBatchedEventRequestEntity
import com.daldevio.rest.services.cardiffusersetup.CarErrorBatchedEventRequestEntity
import com.daldevio.rest.services.cardiffusersetup.ConnectBatchedEventRequestEntity
import com.daldevio.rest.services.cardiffusersetup.DisconnectBatchedEventRequestEntity
import com.daldevio.rest.services.cardiffusersetup.FanIntensityChangedBatchedEventRequestEntity
import com.daldevio.rest.services.cardiffusersetup.LedBrightnessChangedBatchedEventRequestEntity
import com.daldevio.rest.services.cardiffusersetup.RemoveOrChangeCarDiffuserFruckBatchedEventRequestEntity
import com.daldevio.rest.services.cardiffusersetup.UpdateCarDiffuserNameRequestEntity
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class BatchEventLogger : BatchedEventLogger, Loggable {
    override val domain get() = Domain.CARBASE
    /**
     * Logging name for Loggable. The fileName parameters of addEvent and flushBatch shadow it and
     * act as batch keys instead.
     */
    override val fileName = "BatchEventLoggerImpl"
    /**
     * One open batch. Events and deferreds are appended together under the mutex, so the nth
     * deferred belongs to the nth event. job is the currently scheduled flush.
     */
    private data class Batch(
        val events: MutableList<BatchEventRequestEntity> = mutableListOf(),
        val deferreds: MutableList<CompletableDeferred<BatchEventResult>> = mutableListOf(),
        var job: Job? = null
    )
    /**
     * UserManager.userScope is read when this logger is built. The repository is fetched from it
     * only on first use, and only once even with concurrent callers.
     */
    private val repository: CarDiffuserRepository by UserManager.userScope.let { userScope ->
        lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            userScope.get(
                CarDiffuserRepository::class,
                null,
                null
            )
        }
    }

    private val scope = CoroutineScope(LocalDispatchers.IO)
    /**
     * Keyed by the fileName argument, so each key has at most one open batch. flushBatch removes
     * the entry when it takes the batch.
     */
    private val pendingBatches = ConcurrentHashMap<String, Batch>()

    private val batchDelayMs = 400L

    /**
     * Guards the plain mutable lists inside each Batch and the handover of a batch from addEvent
     * to flushBatch.
     */
    private val mutex = Mutex()

    override suspend fun addEvent(event: BaseEvent2, fileName: String): BatchEventResult {
        val res = CompletableDeferred<BatchEventResult>()
        val requestEntity =
            event.toRequestEntity()
        if (requestEntity != null) {
            mutex.withLock {
                val batch = pendingBatches.getOrPut(fileName) { Batch() }
                batch.events.add(requestEntity)
                batch.deferreds.add(res)
                // Cancelling the previous job and launching a new one restarts the wait. With the
                // 400 ms delay, events at 0 ms and 300 ms are sent together at about 700 ms. The
                // delay actually used is the one chosen for the latest event.
                batch.job?.cancel()
                batch.job = scope.launch {
                    // Disconnect events are sent after a shorter delay than the others
                    if (event is DiffuserEventRequest) {
                        delay(120L)
                    } else
                        delay(batchDelayMs)
                    flushBatch(fileName, batch)
                }
            }
        } else {
            // An event with no mapping fails at once, and await below rethrows this exception to
            // the caller.
            res.completeExceptionally(IllegalArgumentException("No request mapping for ${event::class.simpleName}"))
        }
        // Suspends until the batch holding this event has been sent, so the result is the response
        // for the whole batch, shared with the other events in it.
        return res.await()
    }

    /**
     * The fan intensity is converted to Int before ScentCodec encodes it. The other fields are
     * copied unchanged.
     */
    private fun ConnectBatchEvent.toConnectEntity() =
        ConnectBatchedEventRequestEntity(
            eventTypeInteger = this.eventType,
            fanIntensity = ScentCodec.encodeFanIntensity(this.fanIntensity.toInt()),
            firmwareVersion = this.firmwareVersion,
            batteryRemaining = this.batteryRemaining,
            fragranceWearTime = this.fragranceWearTime,
            informationSynthesizedTime = this.informationSynthesizedTime,
            fragranceCartridgeId = this.fragranceCartridgeId
        )

    private fun DiffuserEventRequest.toDisconnectEntity() = DisconnectBatchedEventRequestEntity(
        eventTypeInteger = this.eventType,
        deviceId = this.deviceId,
        diffuserName = this.diffuserName,
        fragranceCode = this.fragranceCode,
        informationSynthesizedTime = informationSynthesizedTime

    )

    private fun ErrorBatchEvent.toCarErrorEntity() = CarErrorBatchedEventRequestEntity(
        eventTypeInteger = this.eventType,
        errorDescription = this.errorDescription,
        errorCode = this.errorCode,
        informationSynthesizedTime = this.informationSynthesizedTime
    )

    private fun FanIntensityChangedEvent.toFanIntensityEntity() =
        FanIntensityChangedBatchedEventRequestEntity(
            eventTypeInteger = this.eventType,
            fanIntensity = ScentCodec.encodeFanIntensity(this.fanIntensity),
            informationSynthesizedTime = this.informationSynthesizedTime
        )

    private fun LedBrightnessRequest.toLedBrightnessEntity() =
        LedBrightnessChangedBatchedEventRequestEntity(
            deviceId = this.deviceId,
            ledBrightness = this.ledBrightness,
            informationSynthesizedTime = this.informationSynthesizedTime
        )

    private fun RemoveOrChangeCarDiffuserFruckBatchEvent.toRemoveOrChangeEntity() =
        RemoveOrChangeCarDiffuserFruckBatchedEventRequestEntity(
            eventTypeInteger = this.eventType,
            fragranceCode = this.fragranceCode,
            fragranceWearTime = this.fragranceWearTime,
            informationSynthesizedTime = this.informationSynthesizedTime,
            fragranceCartridgeId = this.fragranceCartridgeId
        )

    /**
     * The event's diffuserName is sent as updatedDeviceName.
     */
    private fun UpdateCarDiffuserNameBatchEvent.toUpdateNameEntity() =
        UpdateCarDiffuserNameRequestEntity(
            updatedDeviceName = this.diffuserName,
            deviceId = this.deviceId,
            informationSynthesizedTime = this.informationSynthesizedTime,
            eventTypeInteger = this.eventType
        )

    private fun AccelerometerSettingsChangeBatchEvent.toAccelerometerEntity() =
        AccelerometerSettingsChangedBatchedEventRequestEntity(
            updatedAccelerometerSensitivityLevel = this.sensitivity,
            updatedAccelerometerIsAutomaticMode = this.isAutomaticMode,
            informationSynthesizedTime = this.informationSynthesizedTime,
            eventTypeInteger = this.eventType
        )

    /**
     * The battery status is sent as the typeValue of batteryType.
     */
    private fun BatteryEventData.toBatteryEntity() = BatteryBatchedEventRequestEntity(
        deviceBatteryStatusInteger = this.batteryType.typeValue,
        deviceId = this.deviceId,
        informationSynthesizedTime = this.informationSynthesizedTime
    )

    private fun BaseEvent2.toRequestEntity(): BatchEventRequestEntity? {
        // The first matching branch wins, so if one event type extends another, the branch order
        // decides the entity. Any other type gives null, which addEvent turns into an
        // IllegalArgumentException.
        return when (this) {
            is ConnectBatchEvent -> this.toConnectEntity()
            is DiffuserEventRequest -> this.toDisconnectEntity()
            is FanIntensityChangedEvent -> this.toFanIntensityEntity()
            is LedBrightnessRequest -> this.toLedBrightnessEntity()
            is RemoveOrChangeCarDiffuserFruckBatchEvent -> this.toRemoveOrChangeEntity()
            is AccelerometerSettingsChangeBatchEvent -> this.toAccelerometerEntity()
            is BatteryEventData -> this.toBatteryEntity()
            is UpdateCarDiffuserNameBatchEvent -> this.toUpdateNameEntity()
            is ErrorBatchEvent -> this.toCarErrorEntity()
            else -> null
        }
    }

    private suspend fun flushBatch(fileName: String, batch: Batch) {
        // This outer runCatching keeps errors from escaping the launched flush job.
        runCatching {
            var events: List<BatchEventRequestEntity>
            var deferreds: List<CompletableDeferred<BatchEventResult>>
            // Copying and removing under the lock means an event that arrives afterwards starts a
            // fresh Batch. It is never added to lists that are already being sent.
            mutex.withLock {
                events = batch.events.toList()
                deferreds = batch.deferreds.toList()
                pendingBatches.remove(fileName)
            }

            AppLogger2.d(this, "Sending ${events.size} events in a batch [$fileName]")

            // Each deferred in the copy gets the same response, or on failure the same exception,
            // so all waiting addEvent calls for this batch resume together.
            runCatching {
                val resp = repository.sendBatchEvents(fileName, events)
                deferreds.forEach { it.complete(resp) }
            }.onFailure { e ->
                deferreds.forEach { it.completeExceptionally(e) }
            }
        }
    }

}
