/*
 * Collects car diffuser events per device id, converts each into its REST request entity, and
 * sends them to the repository in one call once no new event for that device has arrived for a
 * short quiet period. log adds the mapped event and a CompletableDeferred to the device's Batch
 * while holding the mutex, then replaces the Batch's pending Job with a new delayed one, so every
 * new event restarts the timer. When a timer runs out, sendBatch takes a snapshot of the Batch,
 * removes it from the map and completes every waiting caller with the one result or the one
 * exception of the repository call. The map and the lists inside each Batch are only changed while
 * holding the mutex.
 */
package com.daldevio.carbase

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.carbase.entities.AccelerometerSettingsChangeBatchEvent
import com.daldevio.carbase.entities.BatchEvent
import com.daldevio.carbase.entities.BatteryBatchEvent
import com.daldevio.carbase.entities.ConnectBatchEvent
import com.daldevio.carbase.entities.DisconnectBatchEvent
import com.daldevio.carbase.entities.ErrorBatchEvent
import com.daldevio.carbase.entities.FanIntensityChangedBatchEvent
import com.daldevio.carbase.entities.LedBrightnessChangedBatchEvent
import com.daldevio.carbase.entities.RegisterSerialIdBatchEvent
import com.daldevio.carbase.entities.RemoveOrChangeCarDiffuserFruckBatchEvent
import com.daldevio.carbase.entities.UpdateCarDiffuserNameBatchEvent
import com.daldevio.carbase.entities.UpdateDataBatchEvent
import com.daldevio.datasources.entity.diffuser.CarDiffuser
import com.daldevio.datasources.repositories.CarDiffuserRepository
import com.daldevio.rest.services.cardiffusersetup.AccelerometerSettingsChangedBatchedEventRequestEntity
import com.daldevio.rest.services.cardiffusersetup.BatchEventRequestEntity
import com.daldevio.rest.services.cardiffusersetup.BatteryBatchedEventRequestEntity
import com.daldevio.rest.services.cardiffusersetup.CarErrorBatchedEventRequestEntity
import com.daldevio.rest.services.cardiffusersetup.ConnectBatchedEventRequestEntity
import com.daldevio.rest.services.cardiffusersetup.DisconnectBatchedEventRequestEntity
import com.daldevio.rest.services.cardiffusersetup.FanIntensityChangedBatchedEventRequestEntity
import com.daldevio.rest.services.cardiffusersetup.LedBrightnessChangedBatchedEventRequestEntity
import com.daldevio.rest.services.cardiffusersetup.RegisterSerialIdDataRequestEntity
import com.daldevio.rest.services.cardiffusersetup.RemoveOrChangeCarDiffuserFruckBatchedEventRequestEntity
import com.daldevio.rest.services.cardiffusersetup.UpdateCarDiffuserDataRequestEntity
import com.daldevio.rest.services.cardiffusersetup.UpdateCarDiffuserNameRequestEntity
import com.daldevio.usersession.UserSessionScope
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped
import timber.log.Timber
import unnamed.toFanIntensityLevel
import java.util.concurrent.ConcurrentHashMap
import kotlin.LazyThreadSafetyMode

/**
 * Koin keeps one instance per user session scope, bound as BatchedEventLogger, so pending batches
 * are not shared between sessions.
 */
@Scope(name = "userSession")
@Scoped(binds = [BatchedEventLogger::class])
class BatchEventLoggerImpl : BatchedEventLogger, Loggable {
    override val domain: Domain = Domain.CARBASE
    override val fileName: String = "BatchEventLoggerImpl"
    /**
     * Timer jobs run in this scope rather than the caller's, so cancelling one caller does not
     * cancel the pending send for the other callers in its batch.
     */
    private val scope = CoroutineScope(LocalDispatchers.IO)
    /**
     * Resolved from the user session scope on first use; SYNCHRONIZED makes concurrent first
     * accesses from different threads resolve it only once.
     */
    private val carDiffuserRepository: CarDiffuserRepository by UserSessionScope.getOrCreateScope()
        .inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)
    /**
     * Quiet period in milliseconds after the newest event before a batch is sent, used for every
     * event type except DisconnectBatchEvent.
     */
    private val debounceMs = 400L
    /**
     * One pending Batch per device id; an entry exists from the first event after a send until
     * sendBatch removes it.
     */
    private val batches = ConcurrentHashMap<String, Batch>()
    /**
     * Guards both the map updates and the plain mutable lists inside each Batch, so adding an
     * event and taking the snapshot for sending cannot interleave.
     */
    private val mutex = Mutex()

    /**
     * Events waiting to be sent for one device. events and deferreds grow together, one entry each
     * per log call, so the nth deferred belongs to the caller of the nth event; job is the delayed
     * send that the next log call cancels and replaces.
     */
    data class Batch(
        val events: MutableList<BatchEventRequestEntity> = mutableListOf(),
        val deferreds: MutableList<CompletableDeferred<CarDiffuser?>> = mutableListOf(),
        var job: Job? = null
    )

    private fun mapAccelerometerSettingsChangedBatchEvent(event: AccelerometerSettingsChangeBatchEvent): AccelerometerSettingsChangedBatchedEventRequestEntity {
        return AccelerometerSettingsChangedBatchedEventRequestEntity(
            eventType = event.eventType,
            sensitivity = event.sensitivity,
            automaticModeEnabled = event.automaticMode,
            informationSynthesizedTime = event.informationSynthesizedTime
        )
    }

    /**
     * The battery event's type is sent as its typeValue, while the other mappers pass eventType
     * through unchanged.
     */
    private fun mapBatteryBatchEvent(event: BatteryBatchEvent): BatteryBatchedEventRequestEntity {
        return BatteryBatchedEventRequestEntity(
            eventType = event.eventType.typeValue,
            batteryRemaining = event.batteryRemaining,
            informationSynthesizedTime = event.informationSynthesizedTime
        )
    }

    private fun mapConnectBatchEvent(event: ConnectBatchEvent): ConnectBatchedEventRequestEntity {
        return ConnectBatchedEventRequestEntity(
            eventType = event.eventType,
            fanIntensity = event.fanIntensity.toInt().toFanIntensityLevel(),
            firmwareVersion = event.firmwareVersion,
            fragranceWeartime = event.fragranceWearTime,
            batteryRemaining = event.batteryRemaining,
            informationSynthesizedTime = event.informationSynthesizedTime,
            refillId = event.fragranceCartridgeId
        )
    }

    private fun mapDisconnectBatchEvent(event: DisconnectBatchEvent): DisconnectBatchedEventRequestEntity {
        return DisconnectBatchedEventRequestEntity(
            eventType = event.eventType,
            fragranceWeartime = event.fragranceWearTime,
            batteryRemaining = event.batteryRemaining,
            informationSynthesizedTime = event.informationSynthesizedTime,
            refillId = event.fragranceCartridgeId
        )
    }

    private fun mapErrorBatchEvent(event: ErrorBatchEvent): CarErrorBatchedEventRequestEntity {
        return CarErrorBatchedEventRequestEntity(
            eventType = event.eventType,
            errorCode = event.errorCode,
            errorDescription = event.errorDescription,
            informationSynthesizedTime = event.informationSynthesizedTime
        )
    }

    private fun mapFanIntensityChangedBatchEvent(event: FanIntensityChangedBatchEvent): FanIntensityChangedBatchedEventRequestEntity {
        return FanIntensityChangedBatchedEventRequestEntity(
            eventType = event.eventType,
            fanIntensity = event.fanIntensity.toFanIntensityLevel(),
            informationSynthesizedTime = event.informationSynthesizedTime
        )
    }

    private fun mapLedBrightnessChangedBatchEvent(event: LedBrightnessChangedBatchEvent): LedBrightnessChangedBatchedEventRequestEntity {
        return LedBrightnessChangedBatchedEventRequestEntity(
            eventType = event.eventType,
            ledBrightness = event.ledBrightness,
            informationSynthesizedTime = event.informationSynthesizedTime
        )
    }

    /**
     * The timestamp is taken when the event is mapped inside log rather than read from the event,
     * so it reflects when log was called.
     */
    private fun mapRegisterSerialIdBatchEvent(event: RegisterSerialIdBatchEvent): RegisterSerialIdDataRequestEntity {
        return RegisterSerialIdDataRequestEntity(
            eventType = event.eventType,
            serialId = event.serialId,
            informationSynthesizedTime = System.currentTimeMillis()
        )
    }

    private fun mapRemoveOrChangeCarDiffuserFruckBatchEvent(event: RemoveOrChangeCarDiffuserFruckBatchEvent): RemoveOrChangeCarDiffuserFruckBatchedEventRequestEntity {
        return RemoveOrChangeCarDiffuserFruckBatchedEventRequestEntity(
            eventType = event.eventType,
            fragranceCode = event.fragranceCode,
            fragranceWeartime = event.fragranceWearTime,
            informationSynthesizedTime = event.informationSynthesizedTime,
            refillId = event.fragranceCartridgeId
        )
    }

    /**
     * Picks the mapper by the runtime type of the event and returns null for any BatchEvent
     * subtype not listed here.
     */
    private fun mapToRequestEntity(batchEvent: BatchEvent): BatchEventRequestEntity? {
        return when (batchEvent) {
            is ConnectBatchEvent -> {
                mapConnectBatchEvent(batchEvent)
            }
            is DisconnectBatchEvent -> {
                mapDisconnectBatchEvent(batchEvent)
            }
            is FanIntensityChangedBatchEvent -> {
                mapFanIntensityChangedBatchEvent(batchEvent)
            }
            is LedBrightnessChangedBatchEvent -> {
                mapLedBrightnessChangedBatchEvent(batchEvent)
            }
            is RemoveOrChangeCarDiffuserFruckBatchEvent -> {
                mapRemoveOrChangeCarDiffuserFruckBatchEvent(batchEvent)
            }
            is AccelerometerSettingsChangeBatchEvent -> {
                mapAccelerometerSettingsChangedBatchEvent(batchEvent)
            }
            is BatteryBatchEvent -> {
                mapBatteryBatchEvent(batchEvent)
            }
            is UpdateCarDiffuserNameBatchEvent -> {
                mapUpdateCarDiffuserNameBatchEvent(batchEvent)
            }
            is ErrorBatchEvent -> {
                mapErrorBatchEvent(batchEvent)
            }
            is UpdateDataBatchEvent -> {
                mapUpdateDataBatchEvent(batchEvent)
            }
            is RegisterSerialIdBatchEvent -> {
                mapRegisterSerialIdBatchEvent(batchEvent)
            }
            else -> {
                null
            }
        }
    }

    /**
     * The single diffuserName is sent as both deviceName and deviceDisplayName.
     */
    private fun mapUpdateCarDiffuserNameBatchEvent(event: UpdateCarDiffuserNameBatchEvent): UpdateCarDiffuserNameRequestEntity {
        return UpdateCarDiffuserNameRequestEntity(
            eventType = event.eventType,
            deviceName = event.diffuserName,
            deviceDisplayName = event.diffuserName,
            informationSynthesizedTime = event.informationSynthesizedTime
        )
    }

    private fun mapUpdateDataBatchEvent(event: UpdateDataBatchEvent): UpdateCarDiffuserDataRequestEntity {
        return UpdateCarDiffuserDataRequestEntity(
            eventType = event.eventType,
            refillId = event.fragranceCartridgeId,
            fragranceWeartime = event.fragranceWearTime,
            batteryRemaining = event.batteryRemaining,
            informationSynthesizedTime = event.informationSynthesizedTime
        )
    }

    /**
     * Runs at the end of a Batch's timer. The snapshot and the removal from the map happen
     * together under the mutex, so an event logged after this point goes into a fresh Batch with
     * its own timer instead of into lists that were already sent. The network call runs outside
     * the lock, so new events for this or other devices are not blocked while it is in flight.
     */
    private suspend fun sendBatch(deviceId: String, batch: Batch) {
        runCatching {
            val events: List<BatchEventRequestEntity>
            val deferreds: List<CompletableDeferred<CarDiffuser?>>
            mutex.withLock {
                events = batch.events.toList()
                deferreds = batch.deferreds.toList()
                // Once the entry is removed, the next getOrPut for this device id creates a new,
                // empty Batch.
                batches.remove(deviceId)
            }
            Timber.d(this, "Sending ${events.size} events in a batch [$deviceId]")
            // Every caller waiting in this batch gets the same CarDiffuser, or the same exception,
            // which its await then throws.
            try {
                val carDiffuser = carDiffuserRepository.logBatchedEvents(
                    deviceId = deviceId,
                    batchedEvents = events
                )
                deferreds.forEach {
                    it.complete(carDiffuser)
                }
            } catch (ex: Throwable) {
                deferreds.forEach {
                    it.completeExceptionally(ex)
                }
            }
        }
    }

    /**
     * Suspends until the batch holding this event has been sent, then returns that batch's shared
     * result. Example: with events at 0 ms and 300 ms for the same device, the first timer is
     * cancelled at 300 ms and the second sends both events at 700 ms, and both calls return the
     * same CarDiffuser.
     */
    override suspend fun log(event: BatchEvent, deviceId: String): CarDiffuser? {
        val deferred = CompletableDeferred<CarDiffuser?>()
        // Mapping happens before the lock is taken, since only the changes to the map and the
        // lists need it.
        mapToRequestEntity(event)?.also { requestEntity ->
            mutex.withLock {
                val batch = batches.getOrPut(deviceId) { Batch() }
                batch.events.add(requestEntity)
                batch.deferreds.add(deferred)
                // Cancelling the previous timer and starting a new one is the debounce. The delay
                // is chosen by the newest event, so a DisconnectBatchEvent logged at 100 ms after
                // a connect at 0 ms sends both events together at 220 ms.
                batch.job?.cancel()
                // The job captures this Batch object, which sendBatch later reads and removes from
                // the map.
                batch.job = scope.launch {
                    if (event is DisconnectBatchEvent) {
                        // Disconnect events wait a shorter, fixed time instead of the debounce.
                        delay(120)
                    } else {
                        delay(debounceMs)
                    }
                    sendBatch(deviceId, batch)
                }
            }
        }
        // The await happens after the lock is released, so other callers can add events to the
        // same batch while this one waits.
        return deferred.await()
    }

}
