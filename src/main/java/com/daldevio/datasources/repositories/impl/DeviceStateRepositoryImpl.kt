package com.daldevio.datasources.repositories.impl

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.rx.RxSchedulers
import com.daldevio.base.utility.CONFIG_SUPPORTED_TIMEZONES
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.TaskManager
import com.daldevio.base.utility.asJson
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.datasources.entity.diffuser.CarDiffuser
import com.daldevio.datasources.entity.diffuser.CarDiffuserBay
import com.daldevio.datasources.entity.diffuser.Diffuser
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.entity.diffuser.IllegalDiffuserTypeException
import com.daldevio.datasources.entity.diffuser.ScheduleRecordDelta
import com.daldevio.datasources.repositories.DeviceEventListener
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.datasources.repositories.FragranceRepository
import com.daldevio.datasources.utility.CarDiffuserMapper
import com.daldevio.datasources.utility.DeviceStateObserverConnectionStatus
import com.daldevio.datasources.utility.DiffuserDataFetchStatus
import com.daldevio.datasources.utility.WebSocketRecordMapper
import com.daldevio.rest.apiprovider.ApiProvider
import com.daldevio.rest.services.devicedata.CarDiffuserResponseEntity
import com.daldevio.rest.services.devicedata.HomeDiffuserResponseEntity
import com.daldevio.rest.utility.Failure
import com.daldevio.rest.utility.Success
import com.daldevio.rest.utility.handleRestResponse
import com.daldevio.websocket.entity.EventTypeEnum
import com.daldevio.websocket.entity.RecordTypeEnum
import com.daldevio.websocket.entity.WebSocketRecord
import com.daldevio.websocket.entity.WebSocketScheduleRecord
import com.daldevio.websocket.service.WebSocketClosingByPeerException
import com.daldevio.websocket.service.WebSocketManager

import io.reactivex.BackpressureStrategy

import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.withTimeout

import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped

import timber.log.Timber
import unnamed.CarDataMediator
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import com.daldevio.base.rx.Optional as OptionalMap
import com.daldevio.datasources.R
import unnamed.ScheduleMerger

/**
 * The central, thread-safe, in-memory cache and state coordinator for all diffuser device data.
 *
 * This repository acts as the **single source of truth** for diffuser state within the active user session.
 * It combines:
 * 1.  **Initial Fetch (REST):** Kicks off the first synchronization from the cloud.
 * 2.  **Real-time Updates (WebSocket):** Applies device, timer and schedule records from the cloud.
 * 3.  **Car Data:** Applies car diffuser data delivered by the car data mediator.
 *
 * Consumers must call [startDataObserver] to activate the lifecycle.
 */
@Scoped(binds = [DeviceStateRepository::class])
@Scope(name = "userSession")
class DeviceStateRepositoryImpl(
    private val webSocketManager: WebSocketManager,
    private val carDataMediator: CarDataMediator,
    private val fragranceRepository: FragranceRepository,
    private val apiProvider: ApiProvider,
    private val resourceProvider: ResourceProvider,
    private val crashlytics: FirebaseCrashlytics,
    private val taskManager: TaskManager = TaskManager()
) : DeviceStateRepository, Loggable {

    override val domain: Domain = Domain.DATASOURCES
    override val fileName: String = "DeviceStateRepositoryImpl"

    // State and Flags
    internal var currentConnectionState: DeviceStateObserverConnectionStatus? = null
    /**
     * When true, startDataObserver only tracks connection state and never starts fetching.
     */
    private var isObserverBlocked = false

    // Reactive Data Sources
    private val devicesSubject = BehaviorSubject.create<OptionalMap<Map<String, Diffuser>>>()
    private val devicesDisposables = mutableMapOf<String, Disposable>()
    // The core, thread-safe, in-memory cache (Single Source of Truth)
    private val devicesCache = mutableMapOf<String, Diffuser>()

    /**
     * No replay. Deltas emitted while nobody collects are lost, and extraBufferCapacity lets
     * tryEmit succeed while slow collectors lag by up to 64 items.
     */
    private val scheduleRecordDeltaFlow = MutableSharedFlow<ScheduleRecordDelta>(
        extraBufferCapacity = 64
    )

    override fun observeScheduleRecordDeltas(): SharedFlow<ScheduleRecordDelta> = scheduleRecordDeltaFlow

    // Listeners and Domain Flows
    private val listeners = mutableSetOf<DeviceEventListener>()
    /**
     * replay = 1 lets late subscribers, including setupLocalConnectionFlowObservation, see the
     * last status.
     */
    internal val connectionStateFlow =
        MutableSharedFlow<DeviceStateObserverConnectionStatus>(replay = 1, extraBufferCapacity = 1)
    /**
     * With replay 1 and one extra slot, tryEmit returns false and drops the value only when a slow
     * collector has filled both slots.
     */
    private var dataFetchStatusStateFlow =
        MutableSharedFlow<DiffuserDataFetchStatus>(replay = 1, extraBufferCapacity = 1)

    // --- Core Cache Access ---

    /**
     * Executes a block of code safely with thread-safe access to the device cache.
     * This is crucial for preventing data corruption during concurrent updates from WebSockets or REST calls.
     */
    private fun accessDevicesCache(operation: (MutableMap<String, Diffuser>) -> Unit) {
        // The JVM monitor is reentrant, so a block may call back into accessDevicesCache on the
        // same thread. Helpers that touch devicesCache directly must run inside this block.
        synchronized(devicesCache) {
            operation(devicesCache)
        }
    }

    // --- Data Fetching and Updating ---

    /**
     * Checks if all bays that have a fragrance code actually have a fragrance entity set.
     *
     * @param homeDiffuser The deserialized state of the diffuser.
     * @return True if all occupied bays have their fragrance successfully assigned, false otherwise.
     */
    private fun areFragrancesSetForOccupiedBays(
        homeDiffuser: HomeDiffuser
    ): Boolean {
        // A bay counts as occupied when a non-blank fragrance code is present.
        val isBay1DetectedOrCodePresent =
            !homeDiffuser.bays[DiffuserBayType.FIRST_BAY]?.fragranceCode.isNullOrBlank()
        val isBay2DetectedOrCodePresent =
            !homeDiffuser.bays[DiffuserBayType.SECOND_BAY]?.fragranceCode.isNullOrBlank()

        // Check if the fragrance object has been hydrated (i.e., not just a code string).
        val dataFetchedOrSetBay1 =
            homeDiffuser.bays[DiffuserBayType.FIRST_BAY]?.fragrance?.hasId() == true
        val dataFetchedOrSetBay2 =
            homeDiffuser.bays[DiffuserBayType.SECOND_BAY]?.fragrance?.hasId() == true

        // Example: a Mini whose second bay has a code but no fragrance still passes, because only
        // FIRST_BAY is checked for that model. A bay missing from the map counts as unoccupied.
        val success = if (homeDiffuser.diffuserModel == DiffuserModel.PURA_MINI) {

            // For the Mini only the first bay is checked.
            !isBay1DetectedOrCodePresent || isBay1DetectedOrCodePresent && (dataFetchedOrSetBay1)

        } else {
            // A bay is successful if it is NOT occupied OR (occupied AND its data IS fetched).
            val bay1Success =
                !isBay1DetectedOrCodePresent || (isBay1DetectedOrCodePresent && dataFetchedOrSetBay1)
            val bay2Success =
                !isBay2DetectedOrCodePresent || (isBay2DetectedOrCodePresent && dataFetchedOrSetBay2)
            bay1Success && bay2Success
        }
        return success
    }

    /**
     * Fetches full fragrance data (DataFragranceEntity) for each bay in the given HomeDiffuser entity if data is missing or stale.
     */
    private suspend fun attachFragranceToDeviceEntity(homeDiffuser: HomeDiffuser): HomeDiffuser {
        // Bays of the passed instance are changed in place, and the same object is returned. When
        // called from startDataObservation, this is the cached diffuser, so it changes before the
        // commit below and outside the cache lock.
        homeDiffuser.bays.values.forEach { bay ->
            if (bay.fragrance == null || bay.fragranceCode != bay.fragrance?.id) { // Fetch only if missing or stale
                val fragrance = fragranceRepository.observeHomeFragrance(
                    bay.fragranceCode.orEmpty()
                ).firstOrNull()
                // firstOrNull waits for the first emission of the fragrance flow. If the flow
                // completes without emitting, the bay gets UNSET_FRAGRANCE instead of staying
                // null.
                bay.fragrance = fragrance ?: DataFragranceEntity.UNSET_FRAGRANCE
            }
        }
        return homeDiffuser
    }

    /**
     * Attaches fragrance details to the given [HomeDiffuser] and commits it to the cache.
     *
     * 1. Fetches and attaches full fragrance details to bays.
     * 2. Checks that every occupied bay has its fragrance set.
     * 3. Only if so, commits the update to the cache.
     * The whole operation is limited to 8 seconds.
     */
    internal suspend fun collectDeviceEntityAndHandleUnsetBays(
        homeDiffuser: HomeDiffuser
    ) {
        // If the fragrance lookups and commit take more than 8000 ms, withTimeout throws
        // TimeoutCancellationException. The cache is only written inside the block, so it then
        // holds no new entry.
        withTimeout(8000.milliseconds) {
            val newDevice = attachFragranceToDeviceEntity(homeDiffuser)

            val areFragrancesSet = areFragrancesSetForOccupiedBays(newDevice)

            if (areFragrancesSet) { // Only commit once every occupied bay has its fragrance
                accessDevicesCache { deviceCache ->
                    val diffuserId = newDevice.diffuserId
                    // When newDevice is the cached instance itself, oldDiffuser is that same
                    // object. Listeners then get identical old and new devices.
                    val oldDiffuser = deviceCache[diffuserId]?.let {
                        if (it is HomeDiffuser) it
                        else throw IllegalDiffuserTypeException(HomeDiffuser::class.java, it.javaClass)
                    }

                    Timber.d(
                        this@DeviceStateRepositoryImpl,
                        "Device ${newDevice.diffuserId} after fragrance was attached [WS-API]"
                    )

                    // Bays with an empty code get the generic 'UNSET_FRAGRANCE' object instead of leaving
                    // the fragrance field null.
                    newDevice.bays.values.forEach { bay ->
                        if (bay.fragranceCode == "") {
                            bay.fragrance = DataFragranceEntity.UNSET_FRAGRANCE
                        }
                    }

                    // isInitialized is set only here, after every occupied bay has its fragrance.
                    newDevice.isInitialized = true
                    deviceCache[diffuserId] = newDevice

                    // Listeners hear only about replacements of an existing entry. A first insert
                    // is seen only through the cache broadcast.
                    if (oldDiffuser != null) {
                        listeners.forEach { it.onDeviceDataUpdate(originalEntity = oldDiffuser, newDevice) }
                    }
                    notifyCacheUpdate()
                }
            }
        }
    }

    /**
     * Triggers the cloud synchronization flow, fetching the device list via REST and processing the result.
     * Handles both V2 (legacy) and V3 (schedule refactor) endpoints.
     */
    private fun fetchAndSetDiffusers() {
        taskManager.executeSafely(
            callType = "com.daldevio.android.call_type.get_diffusers",
            coroutineDispatcher = LocalDispatchers.IO
        ) {
            // tryEmit is used because this can run before any suspension point. LOADING is lost if
            // the buffer is full.
            dataFetchStatusStateFlow.tryEmit(DiffuserDataFetchStatus.LOADING)
            try {
                // V3/V2 Logic Block
                val response = if (FeatureFlags.Remote.isSchedulesVersion2M2Enabled) {
                    Timber.d(this, "V3 Fetching devices...")
                    apiProvider.deviceDataService.getDevicesV3Async()
                } else {
                    Timber.d(this, "V2 Fetching devices...")
                    apiProvider.deviceDataService.getDevicesV2Async()
                }

                when (val result = response.handleRestResponse("com.daldevio.android.call_type.get_diffusers")) {
                    is Failure -> {
                        Timber.w(this, "Error at fetch devices. [${result.throwable.message}]", result.throwable)
                        // Subscribers that wait for data get an empty device map on failure
                        // instead of hanging on the loading state.
                        devicesSubject.onNext(OptionalMap(mapOf())) // Publish an empty device map on failure
                        dataFetchStatusStateFlow.emit(DiffuserDataFetchStatus.FAILED)
                    }
                    is Success -> {
                        val response = result.value
                        if (response == null) {
                            Timber.w(
                                this,
                                "Error at fetch devices. Response is null.",
                                NullPointerException()
                            )
                            devicesSubject.onNext(OptionalMap(mapOf())) // Publish an empty device map on null response
                            dataFetchStatusStateFlow.emit(DiffuserDataFetchStatus.FAILED)
                        } else {
                            // Home devices are gathered in the order wall, plus, mini. Their final
                            // order comes from position in processGetDevicesResponse.
                            val restHomeDiffusers = mutableListOf<HomeDiffuserResponseEntity>().apply {
                                addAll(response.wallDevices)
                                addAll(response.plusDevices)
                                addAll(response.miniDevices)
                            }
                            processGetDevicesResponse(restHomeDiffusers, response.carDevices)

                            // SUCCESS is emitted before the car data observers are registered
                            // below.
                            dataFetchStatusStateFlow.emit(DiffuserDataFetchStatus.SUCCESS)

                            // Registers a mediator observer for each car diffuser
                            response.carDevices.forEach {
                                registerMediatorCarDataObserver(it.deviceId)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.e(this, "Error at fetch devices. [${e.message}]", e)
                devicesSubject.onNext(OptionalMap(mapOf()))
                dataFetchStatusStateFlow.emit(DiffuserDataFetchStatus.FAILED)
            }
        }
    }

    /**
     * Fetches the device's schedules via REST and merges them into the cached diffuser.
     */
    private fun fetchAndUpdateSchedules(deviceId: String) {
        // The key includes deviceId. While a fetch for one device is running, another request
        // for the same device is skipped, not queued.
        if (!taskManager.isRunning("com.daldevio.android.call_type.get_schedules.$deviceId")) {
            taskManager.launch(
                callType = "com.daldevio.android.call_type.get_schedules.$deviceId",
                coroutineDispatcher = LocalDispatchers.IO
            ) {
                Timber.d(this, "Fetching schedules for device $deviceId...")

                // The flag is negated. getAllSchedulesV3 is used when isSchedulesVersion2Enabled()
                // is true. The device list uses a different flag, isSchedulesVersion2M2Enabled().
                val response =
                    if (!FeatureFlags.Remote.isSchedulesVersion2Enabled()) apiProvider.schedulesService.getAllSchedules(
                        deviceId
                    ) else apiProvider.schedulesService.getAllSchedulesV3(deviceId)

                when (val result =
                    response.handleRestResponse("com.daldevio.android.call_type.get_schedules")) {
                    is Failure -> {
                        Timber.e(
                            this,
                            "Error at fetch schedules. [${result.throwable.message}]",
                            result.throwable
                        )
                    }

                    is Success -> {
                        val response = result.value
                        val size = response?.schedules?.size
                        Timber.d(this, "Fetched schedules for device $deviceId. Number of schedules: $size")
                        accessDevicesCache { deviceCache ->
                            val oldDiffuser = deviceCache[deviceId]?.let {
                                if (it is HomeDiffuser) it
                                else throw IllegalDiffuserTypeException(
                                    HomeDiffuser::class.java,
                                    it.javaClass
                                )
                            }
                            val newDiffuser = oldDiffuser?.let {
                                // A null response body leaves the cached diffuser untouched, and
                                // no listener is notified.
                                val updatedDiffuser = response?.let { re -> ScheduleMerger.merge(re, it) }
                                Timber.d(this, "Fetched and Updated schedules for device $deviceId")
                                updatedDiffuser
                            }
                            newDiffuser?.let {
                                deviceCache[deviceId] = it
                                if (oldDiffuser != null) {
                                    listeners.forEach { listener ->
                                        listener.onDeviceDataUpdate(
                                            originalEntity = oldDiffuser,
                                            newEntity = it
                                        )
                                    }
                                }
                                notifyCacheUpdate()
                            }
                        }
                    }

                }
            }
        }
    }

    private fun getScheduleIdFromWs(record: WebSocketScheduleRecord): String {
        return if (FeatureFlags.Remote.isSchedulesVersion2Enabled()) {
            // With the flag on, a missing id throws IllegalArgumentException. Otherwise the
            // schedule number is used.
            requireNotNull(record.id)
        } else {
            record.number.toString()
        }
    }

    /**
     * Processes a general device modification event from the WebSocket.
     */
    private fun handleDeviceModification(webSocketRecord: WebSocketRecord) {
        val deviceId = webSocketRecord.deviceId
        val record = webSocketRecord.deviceRecord
        accessDevicesCache { cache ->

            val deviceToUpdate = cache[deviceId]
            val newDiffuser = when {
                // Model "2" marks a car record. A record whose model does not match the cached
                // type, or a device not in the cache, gives null, and nothing changes.
                deviceToUpdate is HomeDiffuser && record?.model != "2" -> {
                    record?.let {
                        WebSocketRecordMapper.updateHomeDiffuser(
                            record,
                            deviceToUpdate,
                            resourceProvider
                        )
                    }
                }

                deviceToUpdate is CarDiffuser && record?.model == "2" -> {
                    // A connected car is updated without resourceProvider, through a different
                    // mapper than a disconnected one.
                    if (deviceToUpdate.isConnected) {
                        WebSocketRecordMapper.updateConnectedCarDiffuser(
                            record,
                            deviceToUpdate
                        )
                    } else {
                        WebSocketRecordMapper.updateCarDiffuser(
                            record,
                            deviceToUpdate,
                            resourceProvider
                        )
                    }
                }

                else -> null
            }

            newDiffuser?.let {
                cache[deviceId] = it
                if (deviceToUpdate != null) {
                    listeners.forEach { listener ->
                        listener.onDeviceDataUpdate(originalEntity = deviceToUpdate, newEntity = it)
                    }
                }
                notifyCacheUpdate()
            }
        }
    }

    private fun handleDeviceRecord(webSocketRecord: WebSocketRecord) {
        val recordEventType = webSocketRecord.eventType
        val deviceId = webSocketRecord.deviceId
        Timber.d(this, "Received record type: DEVICE [eventType: $recordEventType] - $deviceId")

        when (webSocketRecord.eventType) {
            EventTypeEnum.MODIFY -> {
                handleDeviceModification(webSocketRecord)
            }
            EventTypeEnum.REMOVE -> {
                accessDevicesCache {
                    removeCachedDevice(webSocketRecord.deviceId)
                }
            }
            EventTypeEnum.INSERT -> {
                // If a new device is added, force a full synchronization.
                taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
                    Timber.d(this, "Device inserted [${webSocketRecord.deviceId}]")
                    delay(500L)
                    fetchAndSetDiffusers()
                }
            }
        }
    }

    /**
     * Applies new car diffuser data from the car data mediator to the cached entry.
     */
    private fun handleNewCarData(diffuserId: String, newCarData: CarDiffuser) {
        accessDevicesCache { deviceCache ->
            val deviceToUpdate = deviceCache[diffuserId]?.let {
                if (it is CarDiffuser) it
                else throw IllegalDiffuserTypeException(CarDiffuser::class.java, it.javaClass)
            }
            val newDiffuser = deviceToUpdate?.let { originalCarData ->
                val newCarBayData =
                    if (needUseExistingCarFragranceData(newCarData.bay, originalCarData.bay)) {
                        mergeCarBayData(newCarData.bay, originalCarData.bay)
                    } else {
                        newCarData.bay
                    }
                // Copy the new data, keeping the cached position
                CarDiffuser(
                    diffuserId = diffuserId,
                    modelCode = newCarData.modelCode,
                    diffuserName = newCarData.diffuserName,
                    bay = newCarBayData,
                    info = newCarData.info,
                    position = originalCarData.position,
                    deviceVersion = newCarData.deviceVersion,
                    isInitialized = newCarData.isInitialized,
                    needsFwUpdate = newCarData.needsFwUpdate,
                    lastConnectedAt = newCarData.lastConnectedAt,
                    lowBattery = newCarData.lowBattery,
                    ledBrightness = newCarData.ledBrightness,
                    isConnected = newCarData.isConnected,
                    batteryRemaining = newCarData.batteryRemaining,
                    serialId = newCarData.serialId
                )
            }
            newDiffuser?.let {
                deviceCache[diffuserId] = it
                if (deviceToUpdate != null) {
                    listeners.forEach { listener ->
                        listener.onDeviceDataUpdate(originalEntity = deviceToUpdate, newEntity = it)
                    }
                }
                notifyCacheUpdate()
            }
        }
    }

    /**
     * Processes schedule-specific WebSocket events (Insert, Modify, Remove).
     */
    private fun handleScheduleRecord(webSocketRecord: WebSocketRecord) {
        val deviceId = webSocketRecord.deviceId
        val recordEventType = webSocketRecord.eventType
        Timber.d(this, "Received record type: SCHEDULE [eventType: $recordEventType] - ${webSocketRecord.deviceId}")

        when (webSocketRecord.eventType) {
            EventTypeEnum.MODIFY -> {
                accessDevicesCache { deviceCache ->
                    handleScheduleModify(
                        cache = deviceCache,
                        record = webSocketRecord,
                        deviceId = deviceId
                    )
                }

                // The delta is emitted even when the device is not cached. tryEmit drops it when
                // the 64-slot buffer is full. With no subscribers it is discarded, since there is
                // no replay.
                webSocketRecord.scheduleRecord?.let { record ->
                    val delta = ScheduleRecordDelta(
                        deviceId = deviceId,
                        schedule = WebSocketRecordMapper.toDiffuserSchedule(record),
                        updateType = EventTypeEnum.MODIFY
                    )
                    scheduleRecordDeltaFlow.tryEmit(delta)
                }

            }
            // No local cache change is made for a removal. The schedule leaves the cache only when
            // the re-fetch 600 ms later succeeds, and that re-fetch is skipped if a schedule fetch
            // for the same device is already running.
            EventTypeEnum.REMOVE -> {
                // Force a soft-refresh of all schedules to ensure the deleted schedule is gone.
                taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
                    delay(600L)
                    fetchAndUpdateSchedules(deviceId = deviceId)
                }

                // Emit signal that schedule has been removed
                webSocketRecord.scheduleRecord?.let { record ->
                    val delta = ScheduleRecordDelta(
                        deviceId = deviceId,
                        schedule = WebSocketRecordMapper.toRemovedSchedule(record),
                        updateType = EventTypeEnum.REMOVE
                    )
                    scheduleRecordDeltaFlow.tryEmit(delta)
                }
            }
            EventTypeEnum.INSERT -> {

                // Fast-track insertion: Immediately update the local cache.
                accessDevicesCache { deviceCache ->
                    handleScheduleInsert(
                        cache = deviceCache,
                        record = webSocketRecord,
                        deviceId = deviceId
                    )
                }

                webSocketRecord.scheduleRecord?.let { record ->
                    val delta = ScheduleRecordDelta(
                        deviceId = deviceId,
                        schedule = WebSocketRecordMapper.toDiffuserSchedule(record),

                        updateType = EventTypeEnum.INSERT
                    )
                    scheduleRecordDeltaFlow.tryEmit(delta)
                }
            }

            else -> {
                // For any other unhandled event type, force a soft-refresh of schedules.
                taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
                    delay(600L)
                    fetchAndUpdateSchedules(deviceId = deviceId)
                }
            }
        }
    }

    /**
     * Applies a modified schedule record to the cached diffuser.
     */
    private fun handleScheduleModify(
        cache: MutableMap<String, Diffuser>,
        record: WebSocketRecord,
        deviceId: String
    ) {
        val deviceToUpdate = cache[deviceId]?.let {
            if (it is HomeDiffuser) it
            else throw IllegalDiffuserTypeException(HomeDiffuser::class.java, it.javaClass)
        }
        val newDiffuser = deviceToUpdate?.let {
            val updatedDevice =
                record.scheduleRecord?.let { scRecord -> WebSocketRecordMapper.updateSchedules(scRecord, it) }
            Timber.d(this, "Device updated - schedule update. $updatedDevice")
            updatedDevice
        }
        newDiffuser?.let {
            cache[deviceId] = it
            if (deviceToUpdate != null) {
                listeners.forEach { listener ->
                    listener.onDeviceDataUpdate(
                        originalEntity = deviceToUpdate,
                        newEntity = it
                    )
                }
            }
            notifyCacheUpdate()
        }
    }

    /**
     * Applies an inserted schedule record to the cached diffuser.
     */
    private fun handleScheduleInsert(
        cache: MutableMap<String, Diffuser>,
        record: WebSocketRecord,
        deviceId: String
    ) {
        val deviceToUpdate = cache[deviceId]?.let {
            if (it is HomeDiffuser) it
            else throw IllegalDiffuserTypeException(HomeDiffuser::class.java, it.javaClass)
        }
        val newDiffuser = deviceToUpdate?.let {
            val updatedDevice =
                record.scheduleRecord?.let { scRecord -> WebSocketRecordMapper.updateSchedules(scRecord, it) }
            Timber.d(this, "Updated device - schedule insert: $updatedDevice")
            Timber.d(this, "Updated device - schedule insert: ID's${updatedDevice?.scheduling?.schedules?.keys}")
            updatedDevice

        }
        newDiffuser?.let {
            cache[deviceId] = it
            if (deviceToUpdate != null) {
                listeners.forEach { listener ->
                    listener.onDeviceDataUpdate(
                        originalEntity = deviceToUpdate,
                        newEntity = newDiffuser
                    )
                }
            }
            notifyCacheUpdate()
        }
    }

    /**
     * True when a bay has a code but no fragrance entity, or the entity's vial code prefix does not match the code.
     */
    private fun hasEmptyOrOutdatedDataFragranceEntity(homeDiffuser: HomeDiffuser): Boolean {
        homeDiffuser.bays.values.forEach { bay ->
            bay.fragranceCode?.let { code ->
                if (code.isNotEmpty() && bay.fragrance == null) {
                    return true
                }
                // The code is compared with the first three characters of the vial code. Example:
                // code "X12" with vial code "X12-7" matches. With a null fragrance, take(3) yields
                // null, so any non-null code, even "", returns true.
                val outdatedVialCode = bay.fragrance?.fragranceVialCode?.take(3)
                if (code != outdatedVialCode) {
                    return true
                }
            }
        }
        return false
    }

    private fun handleTimerRecord(webSocketRecord: WebSocketRecord) {
        val deviceId = webSocketRecord.deviceId
        val recordEventType = webSocketRecord.eventType
        Timber.d(this, "Received record type: TIMER [eventType: $recordEventType] - ${webSocketRecord.deviceId}")
        accessDevicesCache { deviceCache ->
            val deviceToUpdate = deviceCache[deviceId]?.let {
                if (it is HomeDiffuser) it
                else throw IllegalDiffuserTypeException(HomeDiffuser::class.java, it.javaClass)
            }
            val newDiffuser = deviceToUpdate?.let {
                val updatedDiffuser = WebSocketRecordMapper.updateTimer(webSocketRecord.timerRecord, it)
                Timber.d(
                    this,
                    "Updated device - timer record",
                    null,
                    "handleTimerRecord",
                    mapOf("device_id" to deviceId, "event_type" to webSocketRecord.eventType.name)
                )
                updatedDiffuser
            }
            newDiffuser?.let {
                deviceCache[deviceId] = it
                if (deviceToUpdate != null) {
                    listeners.forEach { listener ->
                        listener.onDeviceDataUpdate(
                            originalEntity = deviceToUpdate,
                            newEntity = it
                        )
                    }
                }
                notifyCacheUpdate()
            }
        }
    }

    /** Routes an incoming WebSocket record to the handler for its record type. */
    internal fun handleWebSocketRecord(webSocketRecord: WebSocketRecord) {
        when (webSocketRecord.recordType) {
            RecordTypeEnum.DEVICE -> handleDeviceRecord(webSocketRecord)
            RecordTypeEnum.TIMER -> handleTimerRecord(webSocketRecord)
            RecordTypeEnum.SCHEDULE -> handleScheduleRecord(webSocketRecord)
        }
    }

    private fun mergeCarBayData(
        newCarBayData: CarDiffuserBay,
        originalCarBayData: CarDiffuserBay
    ): CarDiffuserBay = newCarBayData.copy(fragrance = originalCarBayData.fragrance)

    /**
     * Keeps the cached fragrance when the bay code is unchanged and the new bay data is empty.
     */
    private fun needUseExistingCarFragranceData(
        newCarBayData: CarDiffuserBay, originalCarBayData: CarDiffuserBay
    ): Boolean =
        newCarBayData.code == originalCarBayData.code && newCarBayData.isEmpty

    // --- Utility and Cache Management ---

    /** Removes a device from the cache and notifies all listeners of its removal. */
    private fun removeCachedDevice(deviceId: String) {
        // Notify listeners *before* removal
        listeners.forEach { it.onDeviceRemoved(devicesCache[deviceId]) }
        // Listeners are told before removal and get null when the id is not cached. The cache
        // update is broadcast only if something was actually removed.
        val removedDevice = devicesCache.remove(deviceId)
        if (removedDevice != null) {
            notifyCacheUpdate()
        }
    }

    /** Broadcasts the entire current cache state to all subscribers. */
    private fun notifyCacheUpdate() {
        // The subject is handed a snapshot of devicesCache. The Crashlytics key is rewritten on every
        // cache change with the ids joined by ", ".
        devicesSubject.onNext(OptionalMap(devicesCache.toMap()))
        // Record the cached device IDs in Crashlytics
        crashlytics.setCustomKey("devices", devicesCache.keys.joinToString())
    }

    /**
     * Handles the raw response objects from the API, converting them to cached entities
     * and keeping the cached connection state of car diffusers.
     */
    private fun processGetDevicesResponse(
        restHomeDiffusers: List<HomeDiffuserResponseEntity>,
        restCarDiffusers: List<CarDiffuserResponseEntity>
    ) {
        // Collect all IDs currently being fetched
        val allFetchedIds = restHomeDiffusers.map { it.deviceId } + restCarDiffusers.map { it.deviceId }

        Timber.i(this, "Received ${allFetchedIds.size} device/s. $allFetchedIds")

        // 1. Handle Deletions: Find cached devices NOT present in the fetched list and remove them.
        accessDevicesCache { deviceCache ->
            val cachedIds = deviceCache.keys
            // The minus operator builds a new set, so removeCachedDevice can change the map during
            // this loop without walking the live key view. removeCachedDevice reads devicesCache
            // directly and relies on this lock being held.
            val deletedIds = cachedIds - allFetchedIds.toSet()
            deletedIds.forEach { deviceId ->
                removeCachedDevice(deviceId)
            }
        }

        // 2. Handle Addition/Updates: Process fetched data and update cache
        if (allFetchedIds.isEmpty()) {
            Timber.i(this, "No devices found")
            devicesSubject.onNext(OptionalMap(mapOf()))
            return
        }

        val homeDiffusers = restHomeDiffusers.map {
            val homeDiffuser = CarDiffuserMapper.toHomeDiffuser(it, resourceProvider)
            // Malformed or unknown diffusers are only logged. They are still cached like any other
            // device.
            val messageFlag = if (it.isMalformedResponse && homeDiffuser.isSetupIncomplete()) {
                "Diffuser Malformed Response"

            } else if (homeDiffuser.diffuserModel == DiffuserModel.UNKNOWN && homeDiffuser.info.hwVersion != DiffuserVersion.UNSET_VERSION) {
                "Got an UNKNOWN Diffuser"
            } else null

            messageFlag?.let { message ->
                Timber.w(
                    this,
                    "$message \nResponse: ${it.asJson()} \nEntity: ${homeDiffuser.asJson()}"
                )
            }

            homeDiffuser
        }
        val carDiffusers = restCarDiffusers.map { CarDiffuserMapper.toCarDiffuser(it, resourceProvider) }

        // devicesCache is a mutableMapOf, so it keeps insertion order. Replacing an existing key
        // keeps its old slot, so only devices new to the cache are appended, and they go in
        // ascending position. sortedBy is stable, so equal positions keep home-before-car order.
        val sortedDiffusers = (homeDiffusers + carDiffusers).sortedBy { it.position }

        accessDevicesCache { cache ->
            sortedDiffusers.forEach { newDiffuser ->
                val deviceId = newDiffuser.diffuserId
                val oldDiffuser = cache[deviceId]?.let {
                    if (it is Diffuser) it
                    else throw IllegalDiffuserTypeException(Diffuser::class.java, it.javaClass)
                }
                // Preserve the cached connection state of car diffusers
                if (newDiffuser is CarDiffuser && oldDiffuser is CarDiffuser) {
                    // A REST refresh replaces the car entity, but its isConnected keeps the cached
                    // value. For a newly seen car it keeps whatever the mapper set.
                    newDiffuser.isConnected = oldDiffuser.isConnected
                }
                cache[deviceId] = newDiffuser

                // Notify only if it's a device update (old device exists and is replaced)
                if (oldDiffuser != null) {
                    listeners.forEach { listener ->
                        listener.onDeviceDataUpdate(originalEntity = oldDiffuser, newEntity = newDiffuser)
                    }
                }
                // This runs once per device, so N fetched devices give N emissions. The earlier
                // ones mix fresh entries with entries still holding their previous values.
                notifyCacheUpdate()
            }
        }
    }

    /** Subscribes a new observer to the car diffuser's data flow. */
    private fun registerMediatorCarDataObserver(diffuserId: String) {
        carDataMediator.registerUniqueObserverForDiffuser(diffuserId) { carDiffuser ->
            handleNewCarData(diffuserId, carDiffuser)
        }
    }

    /** Keeps [currentConnectionState] in sync with the connection state flow. */
    private fun setupLocalConnectionFlowObservation() {
        if (!taskManager.isRunning("com.daldevio.android.call_type.observer_connection_flow")) {
            taskManager.launch(
                callType = "com.daldevio.android.call_type.observer_connection_flow",
                coroutineDispatcher = LocalDispatchers.IO
            ) {
                connectionStateFlow.collectLatest { status ->
                    currentConnectionState = status
                }
            }
        }
    }

    /**
     * CORE SYNC ENGINE: Starts the full data synchronization process.
     * This is the central flow that ties together REST and WebSockets.
     */
    private fun startDataObservation() {
        // 1. Initial load - if cache is empty, fetch everything via REST
        if (devicesCache.isEmpty()) {
            // Every get/observe call lands here. While the cache stays empty, for example on an
            // account with no devices, each call republishes OptionalMap(null) and starts the REST
            // fetch and the WebSocket flow again.
            devicesSubject.onNext(OptionalMap(null)) // Signal loading state
            fetchAndSetDiffusers() // REST call to populate cache
            setupUserDevicesFlow() // WebSockets setup for real-time changes
            return
        }

        // 2. Check for disconnection state and force a full sync if needed
        currentConnectionState?.let {
            // A disconnected state triggers a full REST sync plus WebSocket setup, and skips the
            // fragrance refresh below.
            if (it.isDisconnected) {
                fetchAndSetDiffusers()
                setupUserDevicesFlow()
                return
            }
        }

        // 3. Fragrance Refresh: reattach fragrances to home diffusers with missing or outdated fragrance data
        accessDevicesCache { deviceCache ->
            deviceCache.values.forEach { diffuser ->
                if (diffuser is HomeDiffuser && hasEmptyOrOutdatedDataFragranceEntity(diffuser)) {
                    // One untracked task is launched for each stale diffuser. They run without a
                    // key, so repeated calls can start several for the same device.
                    taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
                        collectDeviceEntityAndHandleUnsetBays(diffuser)
                    }
                }
            }
        }
    }

    /**
     * Sets up the WebSocket stream and routes incoming data packets to specific handlers.
     */
    private fun setupUserDevicesFlow() {
        taskManager.executeSafely(
            callType = "com.daldevio.android.call_type.observe_devices_websocket",
            coroutineDispatcher = LocalDispatchers.IO
        ) {
            // TIMED_OUT is the only status that makes a new setup report RECONNECTING instead of
            // CONNECTING.
            if (currentConnectionState == DeviceStateObserverConnectionStatus.TIMED_OUT) {
                // If we timed out, we are attempting a full RECONNECTION/RETRY.
                connectionStateFlow.emit(DeviceStateObserverConnectionStatus.RECONNECTING)
            } else {
                connectionStateFlow.emit(DeviceStateObserverConnectionStatus.CONNECTING)
            }

            try {
                webSocketManager.observeRecords()
                    .retryWhen { cause, attempt ->
                        // DeviceStateRetryPolicy emits RECONNECTING for each retry and ends with
                        // TIMED_OUT or FAILED, after which the failure goes to the catch below.
                        DeviceStateRetryPolicy(this@DeviceStateRepositoryImpl)(this, cause, attempt)
                    }
                    .collect(WebSocketDataCollector(this@DeviceStateRepositoryImpl))
                // Reached when the record flow completes normally. No reconnect is attempted, and
                // no new connection status is emitted.
                Timber.d(this, "Web Socket collect completed...")
            } catch (e: WebSocketClosingByPeerException) {
                // Handle explicit socket closure errors
                Timber.e(this, "WebSocketClosingByPeerException occurred: ${e.message}", e)
            } catch (e: Exception) {
                Timber.e(this, "Other exception occurred: ${e.message}", e)
            }
        }
    }

    /** Kills all running observers and clears internal state for a full reset. */
    private fun stopMainDataObservers() {
        // The order is: close the socket, cancel all tasks, then clear the cache. devicesSubject
        // is not updated, so subscribers keep the last published map.
        webSocketManager.disconnect()
        taskManager.disposeAll()
        accessDevicesCache { it.clear() } // Prevent stale data
    }

    /**
     * Generic utility function to safely update a diffuser entity in the cache.
     * This is the core of the update-and-notify cycle.
     */
    @Throws(IllegalDiffuserTypeException::class)
    private inline fun <reified T : Diffuser> updateCachedDevice(
        deviceId: String,
        updateEntityBlock: (T?) -> T?, // The new state calculator
        noinline doAfter: ((T?, T?) -> Unit)? = null // Optional callback
    ) {
        // The lookup reads devicesCache directly, so callers must hold the cache lock. doAfter
        // runs even when the block returns null and nothing was committed.
        val deviceToUpdate = devicesCache[deviceId]?.let { cachedDiffuser ->
            if (cachedDiffuser is T) cachedDiffuser
            else throw IllegalDiffuserTypeException(T::class.java, cachedDiffuser.javaClass)
        }

        // Calculate the new state
        val newDiffuserEntity = updateEntityBlock(deviceToUpdate)

        // Commit update to cache
        newDiffuserEntity?.let { updatedDiffuser ->
            devicesCache[deviceId] = updatedDiffuser

            // Notify listeners of the change
            if (deviceToUpdate != null) {
                listeners.forEach { listener ->
                    listener.onDeviceDataUpdate(
                        originalEntity = deviceToUpdate,
                        newEntity = updatedDiffuser
                    )
                }
            }

            // Broadcast change to external observers (UI flows)
            notifyCacheUpdate()
        }

        doAfter?.invoke(deviceToUpdate, newDiffuserEntity)
    }

    // --- Repository Interface Implementation ---

    override fun getCarDiffuser(diffuserId: String): Single<OptionalMap<CarDiffuser>> {
        if (diffuserId.isEmpty()) {
            return Single.error(IllegalArgumentException(resourceProvider.getString(R.string.error_device_id_empty)))
        }
        startDataObserver()
        // startDataObserver runs on the calling thread when this method is called, not on
        // subscription, and not on RxSchedulers.io.
        return devicesSubject
            .filter { !it.isEmpty() }
            .flatMap<OptionalMap<CarDiffuser>> { optionalDevices ->
                val deviceEntity: Diffuser? = optionalDevices.get()[diffuserId]
                // take(1) below resolves with the first non-empty map. An absent id gives
                // OptionalMap(null), not a wait for the device to appear. A wrong entity type
                // fails the stream.
                when (deviceEntity) {
                    is CarDiffuser -> {
                        Observable.just(OptionalMap(deviceEntity))
                    }
                    null -> {
                        Observable.just(OptionalMap(null))
                    }
                    else -> {
                        val throwable = IllegalDiffuserTypeException(
                            CarDiffuser::class.java,
                            deviceEntity.javaClass
                        )
                        Observable.error(throwable)
                    }
                }
            }
            .take(1)
            .single(OptionalMap(null))
            .subscribeOn(RxSchedulers.io)
    }

    override fun getCarDiffusers(): Single<List<CarDiffuser>> {
        return getDiffusers().map { list -> list.filterIsInstance<CarDiffuser>() }
    }

    override fun getDiffusers(): Single<List<Diffuser>> {
        startDataObserver()
        return devicesSubject
            .filter { !it.isEmpty() }
            .map { it.get().values.toList() }
            .take(1)
            .single(emptyList())
            .subscribeOn(RxSchedulers.io)
    }

    override fun getSupportedTimezones(): List<String> {
        return CONFIG_SUPPORTED_TIMEZONES
    }

    override fun getHomeDiffuser(diffuserId: String): Single<OptionalMap<HomeDiffuser>> {
        if (diffuserId.isEmpty()) {
            return Single.error(IllegalArgumentException(resourceProvider.getString(R.string.error_device_id_empty)))
        }
        startDataObserver()
        return devicesSubject
            .filter { !it.isEmpty() }
            .flatMap<OptionalMap<HomeDiffuser>> { optionalDevices ->
                val deviceEntity: Diffuser? = optionalDevices.get()[diffuserId]
                // The same rule as getCarDiffuser applies: the first non-empty map decides. Absent
                // gives OptionalMap(null), and a car entity fails with
                // IllegalDiffuserTypeException.
                when (deviceEntity) {
                    is HomeDiffuser -> {
                        Observable.just(OptionalMap(deviceEntity))
                    }
                    null -> Observable.just(OptionalMap(null))
                    else -> {
                        val throwable = IllegalDiffuserTypeException(
                            HomeDiffuser::class.java,
                            deviceEntity.javaClass
                        )
                        Observable.error(throwable)
                    }
                }
            }
            .take(1)
            .single(OptionalMap(null))
            .subscribeOn(RxSchedulers.io)
    }

    override fun getHomeDiffusers(): Single<List<HomeDiffuser>> {
        return getDiffusers().map { list -> list.filterIsInstance<HomeDiffuser>() }
    }

    /**
     * Retrieves a single car diffuser observable from cache.
     */
    override fun observeCarDiffuser(diffuserId: String): Observable<OptionalMap<CarDiffuser>> {
        if (diffuserId.isEmpty()) {
            return Observable.error(IllegalArgumentException(resourceProvider.getString(R.string.error_device_id_empty)))
        }
        startDataObserver()
        return devicesSubject
            .filter { !it.isEmpty() }
            .map { it.get() }
            .flatMap<OptionalMap<CarDiffuser>> { deviceEntities ->
                val deviceEntity: Diffuser? = deviceEntities[diffuserId]
                // There is no take(1), so this re-emits on every cache broadcast. A type mismatch
                // terminates the stream with an error.
                when (deviceEntity) {
                    is CarDiffuser -> {
                        Observable.just(OptionalMap(deviceEntity))
                    }
                    null -> {
                        Observable.just(OptionalMap(null))
                    }
                    else -> {
                        val throwable = IllegalDiffuserTypeException(
                            CarDiffuser::class.java,
                            deviceEntity.javaClass
                        )
                        Observable.error(throwable)
                    }
                }
            }
            .subscribeOn(RxSchedulers.io)
    }

    override fun observeCarDiffusers(): Flowable<List<CarDiffuser>> {
        return observeDiffusers().map { list -> list.filterIsInstance<CarDiffuser>() }
    }

    override fun observeConnectionState(): SharedFlow<DeviceStateObserverConnectionStatus> {
        return connectionStateFlow
    }

    override fun observeDataFetchState(): SharedFlow<DiffuserDataFetchStatus> {
        return dataFetchStatusStateFlow
    }

    /**
     * This neither calls startDataObserver nor filters empty states. It reports counts only once
     * something else has started the observers.
     */
    override fun observeDiffuserCount(): Flowable<Long> {
        return devicesSubject
            .map { optionalMap -> optionalMap.takeUnless { it.isEmpty() }?.get()?.size?.toLong() ?: 0L }
            .distinctUntilChanged()
            .toFlowable(BackpressureStrategy.LATEST)
    }
    /**
     * Retrieves a single home diffuser observable from cache.
     */
    override fun observeHomeDiffuser(diffuserId: String): Observable<OptionalMap<HomeDiffuser>> {
        if (diffuserId.isEmpty()) {
            return Observable.error(IllegalArgumentException(resourceProvider.getString(R.string.error_device_id_empty)))
        }
        startDataObserver()
        return devicesSubject
            .filter { !it.isEmpty() }
            .map { it.get() }
            .flatMap<OptionalMap<HomeDiffuser>> { deviceEntities ->
                val deviceEntity: Diffuser? = deviceEntities[diffuserId]
                // This re-emits on every cache broadcast. A car entity under this id terminates
                // the stream with IllegalDiffuserTypeException.
                when (deviceEntity) {
                    is HomeDiffuser -> {
                        Observable.just(OptionalMap(deviceEntity))
                    }
                    null -> Observable.just(OptionalMap(null))
                    else -> {
                        val throwable = IllegalDiffuserTypeException(
                            HomeDiffuser::class.java,
                            deviceEntity.javaClass
                        )
                        Observable.error(throwable)
                    }
                }
            }
            .subscribeOn(RxSchedulers.io)
    }

    override fun observeHomeDiffusers(): Flowable<List<HomeDiffuser>> {
        return observeDiffusers().map { list -> list.filterIsInstance<HomeDiffuser>() }
    }

    /**
     * Returns a live observable of all diffusers, optionally filtered by model.
     */
    override fun observeDiffusers(vararg diffuserModels: DiffuserModel): Flowable<List<Diffuser>> {
        startDataObserver()
        return devicesSubject
            .filter { !it.isEmpty() }
            .map { it.get() }
            .map { deviceCache ->
                if (diffuserModels.isNotEmpty()) {
                    deviceCache.values.filter { diffuserModels.contains(it.diffuserModel) }.toList()
                } else {
                    deviceCache.values.toList()
                }
            }
            .toFlowable(BackpressureStrategy.LATEST)
            .subscribeOn(RxSchedulers.io)
    }

    override fun addDeviceEventListener(listener: DeviceEventListener) {
        accessDevicesCache { listeners.add(listener) }
    }

    override fun clearData() {
        accessDevicesCache { it.clear() }
        // The loading signal is published before the observers are stopped. Listeners stay
        // registered across the reset.
        devicesSubject.onNext(OptionalMap(null)) // Notify UI of empty state
        stopMainDataObservers()
        devicesDisposables.clear()
    }

    override fun removeDeviceEventListener(listener: DeviceEventListener) {
        accessDevicesCache { listeners.remove(listener) }
    }

    public override fun startDataObserver() {
        // Start listening for connection states first
        setupLocalConnectionFlowObservation()
        // Connection-state tracking is started even when blocked. Only the data flow is skipped.
        if (isObserverBlocked) return // Do not start main data flow if blocked
        // Then start the main data/WebSocket flow
        startDataObservation()
    }

    override fun stopDataObserver() {
        stopMainDataObservers()
        // Unlike clearData, this does not publish a new value to devicesSubject.
        carDataMediator.unregisterAllObservers()
    }

    override suspend fun updateLocalHomeDiffuserState(
        deviceId: String,
        updater: (HomeDiffuser) -> HomeDiffuser
    ) {
        // updater runs while the cache lock is held. An exception from it is logged and swallowed,
        // and the cache stays unchanged. The body never suspends.
        accessDevicesCache { cache ->

            // Step 1: Get the current state of the specific diffuser from the cache.
            val deviceToUpdate = cache[deviceId]?.let {
                if (it is HomeDiffuser) it
                else throw IllegalDiffuserTypeException(HomeDiffuser::class.java, it.javaClass)
            }

            // Step 2: Check if the device exists. If not, we can't perform the update.
            if (deviceToUpdate == null) {
                Timber.w(this, "Cannot update local state: Device $deviceId not found in cache.")
                return@accessDevicesCache
            }

            // Step 3: Execute the optimistic update lambda defined by the caller.
            val newDiffuser = try {
                updater(deviceToUpdate)
            } catch (e: Exception) {
                Timber.e(this, "Error executing optimistic state updater lambda for $deviceId.", e)
                null
            }

            // Step 4: Commit the new state back to the cache and notify listeners.
            newDiffuser?.let {
                // Unlike the WebSocket paths, listeners are always notified here, because a
                // missing device already returned above.
                cache[deviceId] = it

                // Notify all external listeners of the change.
                listeners.forEach { listener ->
                    listener.onDeviceDataUpdate(originalEntity = deviceToUpdate, newEntity = it)
                }

                // Broadcast the updated cache state to all observers.
                notifyCacheUpdate()
            }
        }
    }
}
