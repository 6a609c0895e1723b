/*
 * Keeps an in-memory map of diffusers keyed by device id and publishes copies of it to Rx
 * observers through a BehaviorSubject. The map is filled by a REST device fetch and then patched
 * by WebSocket records, car data callbacks and fragrance lookups. Every change goes through
 * updateDeviceCache, so it runs under one lock and then re-emits the whole map. Registered
 * listeners are told about each replaced or removed entity. The public observe and get methods
 * call start() first, which starts the connection-state collector and, when the cache is empty or
 * the socket is disconnected, fetches devices and opens the WebSocket.
 */
package unnamed

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.DiffuserType
import com.daldevio.base.entities.DiffuserTypeList
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.rx.Optional
import com.daldevio.base.rx.RxSchedulers
import com.daldevio.base.utility.DeviceConfig
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.TaskManager
import com.daldevio.base.utility.asJson
import com.daldevio.datasources.entity.diffuser.IllegalDiffuserTypeException
import com.daldevio.rest.services.devicedata.CarDiffuserResponseEntity
import com.daldevio.rest.services.devicedata.GetDevicesResponseEntityV2
import com.daldevio.rest.services.devicedata.HomeDiffuserResponseEntity
import com.daldevio.rest.services.schedules.SchedulesResponseEntity
import com.daldevio.websocket.entity.EventTypeEnum
import com.daldevio.websocket.entity.RecordTypeEnum
import com.daldevio.websocket.entity.WebSocketRecord
import com.daldevio.websocket.service.WebSocketClosingByPeerException
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import unnamed.Disposable
import unnamed.BehaviorSubject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withTimeout
import timber.log.Timber
import kotlin.time.Duration.Companion.milliseconds

class WebSocketDeviceStateRepository constructor(
    private val webSocketManager: WebSocketManager,
    private val carDataMediator: CarDataMediator,
    private val fragranceRepository: FragranceRepository,
    private val apiProvider: ApiProvider,
    private val resourceProvider: ResourceProvider,
    private val crashlytics: CrashReporter,
    private val taskManager: TaskManager = TaskManager()
): DeviceStateRepository, Loggable {
    
    /**
     * Optional(null) means "not loaded yet" and is filtered out by every observer, so subscribers
     * wait. A present map, even an empty one after a failed or empty fetch, releases them. Being a
     * BehaviorSubject, it hands late subscribers the latest snapshot at once.
     */
    private val devicesSubject = BehaviorSubject.create<Optional<Map<String, Diffuser>>>()
    private val subscriptions = mutableMapOf<String, Disposable>()

    /**
     * Guarded by synchronized(deviceCache) in updateDeviceCache; reads and writes here, including
     * those in removeDevice, are made from inside that block.
     */
    private val deviceCache = mutableMapOf<String, Diffuser>()
    /**
     * A set, so adding the same listener twice still gives one callback per event. Callbacks run
     * while the cache lock is held.
     */
    private val listeners = mutableSetOf<EntityChangeListener>()
    /**
     * replay = 1 gives each new collector the last state. The extra slot lets emit() from the
     * socket task not wait on a slow collector.
     */
    private val connectionStateFlow = MutableSharedFlow<ConnectionState>(replay = 1, extraBufferCapacity = 1)
    /**
     * Local copy of the last state seen by the collector in observeConnection; startObserving and
     * observeDevicesWebSocket branch on it.
     */
    private var connectionState: ConnectionState? = null
    /**
     * tryEmit is used for LOADING so that step never suspends; later states use emit.
     */
    private var loadingStateFlow = MutableSharedFlow<LoadState>(replay = 1, extraBufferCapacity = 1)
    private var started = false
    /**
     * Handle of the feature flag watcher launched after each successful fetch; cancelled at the
     * start of the next fetch.
     */
    private var diffuserTypesJob: Job? = null

    override val domain: Domain = Domain.DATASOURCES
    override val fileName: String = "WebSocketDeviceStateRepository"

    /**
     * Waits for the first loaded snapshot and completes with its values. If the cache is already
     * loaded, the BehaviorSubject replays it and this completes at once. The emptyList() default
     * is only used if the subject completes before any loaded map.
     */
    fun observeAllDiffusers(): Single<List<Diffuser>> {
        start()
        return devicesSubject
            .filter { !it.isEmpty() }
            .map { it.get().values.toList() }
            .take(1)
            .first(emptyList())
            .subscribeOn(RxSchedulers.io)
    }

    /**
     * Clears the cache and pushes Optional(null) before disconnecting, so pending and new
     * observers wait for the next load instead of receiving the old devices.
     */
    override fun reset() {
        updateDeviceCache { it.clear() }
        devicesSubject.onNext(Optional(null))
        disconnectAndClear()
        subscriptions.clear()
    }

    /**
     * Safe to call repeatedly in the sense that observeConnection checks its task tag and launches
     * no second collector.
     */
    override fun start() {
        observeConnection()
        if(!started) {
            startObserving()
        }
    }

    /**
     * Unlike reset, pushes nothing to devicesSubject, so observers keep the last snapshot while
     * the cache itself is emptied.
     */
    override fun stop() {
        disconnectAndClear()
        carDataMediator.stopAll()
    }

    override fun getConnectionStateFlow(): SharedFlow<ConnectionState> {
        return connectionStateFlow
    }

    override fun getLoadingStateFlow(): SharedFlow<LoadState> {
        return loadingStateFlow
    }

    /**
     * An empty id fails before start(), so no fetch or connection is begun. After that, this emits
     * for every loaded snapshot, including changes to other devices. It emits Optional(null) while
     * the id is absent, and ends with an error if the id belongs to a non-home diffuser.
     */
    override fun observeHomeDiffuser(diffuserId: String): Observable<Optional<HomeDiffuser>> {
        if (diffuserId.isEmpty()) {
            return Observable.error(IllegalArgumentException(resourceProvider.getString(R.string.error_device_id_empty)))
        }
        start()
        return devicesSubject
            .filter { !it.isEmpty() }
            .map { it.get() }
            .flatMap { deviceEntities ->
                when (val deviceEntity = deviceEntities[diffuserId]) {
                    is HomeDiffuser -> Observable.just(Optional(deviceEntity))
                    null -> Observable.just(Optional<HomeDiffuser>(null))
                    else -> Observable.error<Optional<HomeDiffuser>>(IllegalDiffuserTypeException(HomeDiffuser::class.java, deviceEntity.javaClass))
                }
            }
            .subscribeOn(RxSchedulers.io)
    }

    /**
     * Same lookup as observeHomeDiffuser, cut to the first loaded snapshot. Optional(null) comes
     * either from an absent id or from the subject completing before it loads.
     */
    override fun getHomeDiffuser(diffuserId: String): Single<Optional<HomeDiffuser>> {
        return when {
            diffuserId.isEmpty() -> {
                Single.error(IllegalArgumentException(resourceProvider.getString(R.string.error_device_id_empty)))
            }
            else -> {
                start()
                devicesSubject
                    .filter { !it.isEmpty() }
                    .map { it.get() }
                    .flatMap { deviceMap ->
                        val deviceEntity = deviceMap[diffuserId]
                        when (deviceEntity) {
                            is HomeDiffuser -> Observable.just(Optional(deviceEntity))
                            null -> Observable.just(Optional<HomeDiffuser>(null))
                            else -> Observable.error<Optional<HomeDiffuser>>(IllegalDiffuserTypeException(HomeDiffuser::class.java, deviceEntity.javaClass))
                        }
                    }
                    .take(1)
                    .first(Optional(null))
                    .subscribeOn(RxSchedulers.io)
            }
        }
    }

    /**
     * Car counterpart of observeHomeDiffuser: emits per snapshot, null for an unknown id, error if
     * the id holds a home diffuser.
     */
    override fun observeCarDiffuser(diffuserId: String): Observable<Optional<CarDiffuser>> {
        if (diffuserId.isEmpty()) {
            return Observable.error(IllegalArgumentException(resourceProvider.getString(R.string.error_device_id_empty)))
        }
        start()
        return devicesSubject
            .filter { !it.isEmpty() }
            .map { it.get() }
            .flatMap { deviceEntities ->
                when (val deviceEntity = deviceEntities[diffuserId]) {
                    is CarDiffuser -> Observable.just(Optional(deviceEntity))
                    null -> Observable.just(Optional<CarDiffuser>(null))
                    else -> Observable.error<Optional<CarDiffuser>>(IllegalDiffuserTypeException(CarDiffuser::class.java, deviceEntity.javaClass))
                }
            }
            .subscribeOn(RxSchedulers.io)
    }

    override fun addListener(listener: EntityChangeListener) {
        listeners.add(listener)
    }

    /**
     * Example: called with one model, each snapshot is cut down to diffusers whose modelCode
     * matches it; with no arguments, every diffuser is passed through. LATEST keeps only the
     * newest list when downstream is slower than cache updates.
     */
    override fun observeDiffusersByModels(vararg diffuserModels: DiffuserModel): Flowable<List<Diffuser>> {
        start()
        return devicesSubject
            .filter { !it.isEmpty() }
            .map { it.get() }
            .map { diffusers ->
                // No models given means all diffusers
                if (diffuserModels.isNotEmpty()) {
                    diffusers.values.filter { diffuserModels.contains(it.modelCode) }.toList()
                } else {
                    diffusers.values.toList()
                }
            }
            .toFlowable(BackpressureStrategy.LATEST)
            .subscribeOn(RxSchedulers.io)
    }

    override fun getSupportedTimezones(): List<String> {
        return DeviceConfig.CONFIG_SUPPORTED_TIMEZONES
    }

    override fun observeHomeDiffusers(): Single<List<HomeDiffuser>> {
        return observeAllDiffusers().map { deviceList ->
            filterHomeDiffusers(deviceList)
        }
    }

    /**
     * Calls observeDiffusersByModels with no models, so every snapshot is taken and then reduced
     * to its home diffusers.
     */
    override fun streamHomeDiffusers(): Flowable<List<HomeDiffuser>> = observeDiffusersByModels().map { diffusers ->
        filterHomeDiffusers(diffusers)
    }

    /**
     * Single entry point for cache mutation. The operation, its listener callbacks and the
     * notifyDevicesChanged call inside it all run under the map's monitor, so two socket records
     * cannot interleave their read-modify-write.
     */
    private fun updateDeviceCache(operation: (MutableMap<String, Diffuser>) -> Unit) {
        synchronized(deviceCache) {
            operation(deviceCache)
        }
    }

    /**
     * toMap() copies the entries, so later cache mutations do not change a snapshot already
     * emitted; the Diffuser objects themselves are shared. The ids also go to the crash reporter
     * as a joined string.
     */
    private fun notifyDevicesChanged() {
        devicesSubject.onNext(Optional(deviceCache.toMap()))
        crashlytics.setCustomKey("devices", deviceCache.keys.joinToString())
    }

    /**
     * Three cases. An empty cache marks the subject unloaded, fetches and connects. A known
     * disconnected state refetches and reconnects while keeping the cached devices. Otherwise,
     * including when no connection state has been seen yet but devices are cached, it only
     * schedules fragrance refreshes for cached home diffusers.
     */
    private fun startObserving() = when {
        deviceCache.isEmpty() -> {
            devicesSubject.onNext(Optional(null))
            fetchDevices()
            observeDevicesWebSocket()
        }

        connectionState != null && connectionState!!.isDisconnected() -> {
            fetchDevices()
            observeDevicesWebSocket()
        }

        else -> {
            updateDeviceCache { devices ->
                checkFragrancesOnDevices(devices)
            }
        }
    }

    /**
     * Runs under the cache lock. Only the launch happens here; each refresh runs later on IO and
     * takes the lock again itself inside onFragranceAttached.
     */
    private fun checkFragrancesOnDevices(devices: MutableMap<String, Diffuser>) {
        devices.entries.forEach { entry ->
            when (val deviceEntity = entry.value) {
                is HomeDiffuser -> if (deviceEntity.needsFragranceRefresh()) {
                    taskManager.launch(dispatcher = LocalDispatchers.IO) {
                        deviceEntity.onFragranceAttached()
                    }
                }
            }
        }
    }

    private fun cancelDiffuserTypesJob() {
        diffuserTypesJob?.cancel()
    }


    /**
     * At most one watcher per tag. It compares the current remote type list with the one used for
     * the fetch that launched it, and fetches again only when they differ.
     */
    private fun observeDiffuserTypes(lastUsedList: DiffuserTypeList) {
        if(!taskManager.isRunning("com.daldevio.android.call_type.observe_diffuser_types_list")) {
            diffuserTypesJob = taskManager.launch(tag = "com.daldevio.android.call_type.observe_diffuser_types_list", dispatcher = LocalDispatchers.IO) {
                // Re-fetch when the enabled diffuser types differ from the ones used for the last fetch
                if (FeatureFlags.Remote.getDiffuserTypesList != lastUsedList) {
                    fetchDevices()
                }
            }
        }
    }

    /**
     * Socket first, then the tasks launched through taskManager, then the cache. devicesSubject is
     * left untouched here.
     */
    private fun disconnectAndClear() {
        webSocketManager.disconnect()
        taskManager.disposeAll()
        updateDeviceCache { it.clear() }
    }

    /**
     * collectLatest on a SharedFlow never completes, so this task runs until cancelled. The tag
     * check keeps start() from stacking collectors.
     */
    private fun observeConnection() {
        if(!taskManager.isRunning("com.daldevio.android.call_type.observer_connection_flow")) {
            taskManager.launch(tag = "com.daldevio.android.call_type.observer_connection_flow", dispatcher = LocalDispatchers.IO) {
                connectionStateFlow.collectLatest { state ->
                    connectionState = state
                    Timber.d(this, "WebSocket connection state changed: $state")
                }
            }
        }
    }

    /**
     * Announces RECONNECTING when the previous attempt ended with a peer close, otherwise
     * CONNECTING. Records from each batch are handled one by one in arrival order on the
     * collecting coroutine.
     */
    private fun observeDevicesWebSocket() {
        taskManager.executeSafely(tag = "com.daldevio.android.call_type.observe_devices_websocket", dispatcher = LocalDispatchers.IO) {
            if (connectionState == ConnectionState.TIMED_OUT) {
                connectionStateFlow.emit(ConnectionState.RECONNECTING)
            } else {
                connectionStateFlow.emit(ConnectionState.CONNECTING)
            }
            try {
                webSocketManager.connect()
                    .onEach { records ->
                        Timber.i(this, "WebSocket data received ${records.size}")
                    }
                    .collect { records ->
                        records.forEach { r ->
                            handleRecord(r)
                        }
                    }
                // A normal end of the stream only logs; no connection state is emitted for it.
                Timber.d(this, "Web Socket collect completed...")
            } catch (e: WebSocketClosingByPeerException) {
                Timber.e(this, "WebSocketClosingByPeerException occurred: ${e.message}", e)
                // A peer close is reported as TIMED_OUT, which makes the next attempt announce
                // RECONNECTING.
                connectionStateFlow.emit(ConnectionState.TIMED_OUT)
            } catch (e: Exception) {
                Timber.e(this, "Other exception occurred: ${e.message}", e)
                connectionStateFlow.emit(ConnectionState.FAILED)
            }
        }
    }

    private fun fetchDevices() {
        // All three failure paths (null body, ErrorResult, exception) push an empty map. This
        // releases waiting observers with no devices, leaves the cache as it was, and reports
        // FAILED.
        taskManager.executeSafely(tag = "com.daldevio.android.call_type.get_diffusers", dispatcher = LocalDispatchers.IO) {
            loadingStateFlow.tryEmit(LoadState.LOADING)
            try {
                Timber.d(this, "V2 Fetching devices...")
                // Stops the previous flag watcher so it cannot start a second fetch while this one
                // runs.
                cancelDiffuserTypesJob()

                val diffusersRemote = apiProvider.devicesService()
                val response = diffusersRemote.getDevices()
                when (val result = response.awaitResult("com.daldevio.android.call_type.get_diffusers")) {
                    is SuccessResult -> {
                        val apiResponse: GetDevicesResponseEntityV2? = result.data
                        if (apiResponse == null) {
                            Timber.w(this, "Error at fetch devices. Response is null.", NullPointerException())
                            devicesSubject.onNext(Optional(mapOf()))
                            loadingStateFlow.emit(LoadState.FAILED)
                            return@executeSafely
                        }
                        
                        // Wall devices are always kept; plus and mini devices only when their type
                        // is enabled. Example: with only MINI enabled, plus devices are left out
                        // of the id list, so updateDevices removes any cached plus devices.
                        val diffuserTypesList = FeatureFlags.Remote.getDiffuserTypesList
                        val allHomeResponse = mutableListOf<HomeDiffuserResponseEntity>()
                        allHomeResponse.addAll(apiResponse.wallDevices)
                        if (diffuserTypesList.isEnabled(DiffuserType.PLUS)) {
                            allHomeResponse.addAll(apiResponse.plusDevices)
                        }
                        if (diffuserTypesList.isEnabled(DiffuserType.MINI)) {
                            allHomeResponse.addAll(apiResponse.miniDevices)
                        }

                        // Order matters: the cache is updated before SUCCESS is reported. The
                        // watcher is given the list this fetch used, and car data observation
                        // starts only for ids now in the cache.
                        updateDevices(
                            allHomeResponse,
                            apiResponse.carDevices,
                        )
                        loadingStateFlow.emit(LoadState.SUCCESS)
                        observeDiffuserTypes(diffuserTypesList)
                        apiResponse.carDevices.forEach { carDiffuser ->
                            observeCarData(carDiffuser.deviceId)
                        }
                    }
                    is ErrorResult -> {
                        val apiError = result.error
                        Timber.w(this, "Error at fetch devices. [${apiError.message}]", apiError)
                        devicesSubject.onNext(Optional(mapOf()))
                        loadingStateFlow.emit(LoadState.FAILED)
                    }
                }
            } catch (e: Exception) {
                Timber.e(this, "Error at fetch devices. [${e.message}]", e)
                devicesSubject.onNext(Optional(mapOf()))
                loadingStateFlow.emit(LoadState.FAILED)
            }
        }
    }

    /**
     * Two passes under the lock. Cached ids missing from the response are removed first, each
     * removal emitting its own snapshot. Then the parsed devices are written and one snapshot is
     * emitted for the batch.
     */
    private fun updateDevices(
        restHomeDiffusers: List<HomeDiffuserResponseEntity>,
        restCarDiffusers: List<CarDiffuserResponseEntity>
    ) {

        val homeDeviceIds = restHomeDiffusers.map { it.deviceId }
        val carDeviceIds = restCarDiffusers.map { it.deviceId }
        val deviceIds = homeDeviceIds + carDeviceIds

        Timber.i(this, "Received ${deviceIds.size} device/s. $deviceIds")

        updateDeviceCache { deviceCache ->
            val currentDevices = deviceCache.keys

            // Example: cache holds "a","b", response holds "b","c" → only "a" is removed here; "c"
            // is added below.
            currentDevices.minus(deviceIds.toSet()).forEach { deviceId ->
                removeDevice(deviceId)
            }
        }

        if (deviceIds.isNotEmpty()) {

            val homeDiffusers = restHomeDiffusers.map { homeDiffuser ->
                val parsedHomeDiffuser = toHomeDiffuser(homeDiffuser, resourceProvider)
                // Logs the raw response and parsed entity when a malformed response parsed as
                // online-awaiting-setup, or when the model is UNKNOWN while a version is set.
                val alertMsg = when {
                    homeDiffuser.isMalformedResponse && parsedHomeDiffuser.isOnlineAwaitingSetup() -> "Diffuser Malformed Response"
                    parsedHomeDiffuser.modelCode == DiffuserModel.UNKNOWN && parsedHomeDiffuser.info.version != DiffuserVersion.UNSET_VERSION -> "Got an UNKNOWN Diffuser"
                    else -> null
                }
                alertMsg?.let {
                    Timber.w(this, "$it \nResponse: ${asJson(homeDiffuser)} \nEntity: ${asJson(parsedHomeDiffuser)}")
                }
                parsedHomeDiffuser
            }
            val carDiffusers = restCarDiffusers.map { carDiffuser ->
                toCarDiffuser(carDiffuser, resourceProvider)
            }

            // Sorting by id fixes the insertion order of new keys. mutableMapOf keeps insertion
            // order, so snapshot values list newly added devices by id, while existing keys keep
            // their earlier position.
            val allDiffusers = (homeDiffusers + carDiffusers).sortedBy { it.deviceId }

            updateDeviceCache { deviceCache ->
                allDiffusers.forEach { newDevice ->
                    val deviceId = newDevice.deviceId
                    val oldDevice = deviceCache[deviceId]
                    // Carry the connection flag over from the cached car diffuser
                    if (newDevice is CarDiffuser && oldDevice is CarDiffuser) {
                        newDevice.isConnected = oldDevice.isConnected
                    }
                    deviceCache[deviceId] = newDevice
                    // Only ids already cached trigger onEntityReplaced; newly added devices get no
                    // listener callback.
                    oldDevice?.let { nonNullOldDevice ->
                        listeners.forEach { it.onEntityReplaced(nonNullOldDevice, newDevice) }
                    }
                }
                // Subscribers get one emission per fetch, holding the complete map.
                notifyDevicesChanged()
            }
        } else {
            // Reached when the response had no devices at all. The removal pass above has already
            // emptied the cache, and this marks it loaded-but-empty.
            Timber.i(this, "No devices found")
            devicesSubject.onNext(Optional(mapOf()))
        }
    }

    /**
     * Must run under the cache lock. Listeners are called before removal and get the cached value,
     * which is null for an unknown id. A snapshot is emitted only if an entry was removed.
     */
    private fun removeDevice(deviceId: String) {
        listeners.forEach { it.onEntityRemoved(deviceCache[deviceId]) }
        if (deviceCache.remove(deviceId) != null) {
            notifyDevicesChanged()
        }
    }

    /**
     * Mutates the given diffuser's bays in place and returns the same object. A bay is looked up
     * when it has no fragrance or its code differs from the attached fragrance's id. The first
     * value of the repository flow is used, or the default when there is none.
     */
    private suspend fun loadFragrances(deviceEntity: HomeDiffuser): HomeDiffuser {
        deviceEntity.bays.forEach { (_, bay) ->
            if (bay.fragrance == null || bay.fragranceCode != bay.fragrance?.id) {
                val fragrance = fragranceRepository.getFragrance(bay.fragranceCode).firstOrNull()
                bay.fragrance = fragrance ?: FragranceEntity2.default()
            }
        }
        return deviceEntity
    }

    /**
     * Each car data update for this id is merged into the cache by updateCarDiffuser.
     */
    private fun observeCarData(diffuserId: String) {
        carDataMediator.observe(diffuserId) { newCarData ->
            updateCarDiffuser(diffuserId, newCarData)
        }
    }

    /**
     * Changes the cache only when a CarDiffuser is already cached under the id. The cached
     * position is kept and all other fields come from the new data. An unknown id is ignored, and
     * a cached home diffuser throws from inside the lock.
     */
    private fun updateCarDiffuser(diffuserId: String, newCarData: CarDiffuser) {
        updateDeviceCache { deviceCache ->

            val oldDevice = when (val cached = deviceCache[diffuserId]) {
                is CarDiffuser -> cached
                null -> null
                else -> throw IllegalDiffuserTypeException(CarDiffuser::class.java, cached.javaClass)
            }
            val carPosition = run {
                oldDevice?.let {
                    CarDiffuser(
                        deviceId = diffuserId,
                        model = newCarData.model,
                        name = newCarData.name,
                        bayNumber = newCarData.bayNumber,
                        info = newCarData.info,
                        position = oldDevice.position,
                        deviceVersion = newCarData.deviceVersion,
                        lowBattery = newCarData.lowBattery,
                        needsFwUpdate = newCarData.needsFwUpdate,
                        lastConnectedAt = newCarData.lastConnectedAt,
                        batteryRemaining = newCarData.batteryRemaining,
                        ledBrightness = newCarData.ledBrightness,
                        isConnected = newCarData.isConnected
                    )
                }
            }

            carPosition?.let { newCar ->
                deviceCache[diffuserId] = newCar
                oldDevice?.let { oldCar ->
                    listeners.forEach { it.onEntityReplaced(oldCar, newCar) }
                }
                notifyDevicesChanged()
            }
        }
    }

    private fun handleRecord(webSocketRecord: WebSocketRecord) {
        when (webSocketRecord.recordType) {
            RecordTypeEnum.DEVICE -> {
                handleDeviceRecord(webSocketRecord)
            }
            RecordTypeEnum.TIMER -> {
                handleTimerRecord(webSocketRecord)
            }
            RecordTypeEnum.SCHEDULE -> {
                handleScheduleRecord(webSocketRecord)
            }

        }
    }

    /**
     * INSERT does not parse the record: after a 500 ms delay it runs a full fetchDevices, which
     * also removes stale ids and adds the new device.
     */
    private fun handleDeviceRecord(record: WebSocketRecord) {
        Timber.d(this, "Received record type: DEVICE [eventType: ${record.eventType}] - ${record.deviceId}")
        when (record.eventType) {
            EventTypeEnum.MODIFY -> handleModifyDevice(record)

            EventTypeEnum.REMOVE -> updateDeviceCache {
                handleRemoveRecord(record)
            }
            EventTypeEnum.INSERT -> {
                // Initialise devices if there's an insertion.
                taskManager.launch(dispatcher = LocalDispatchers.IO) {
                    Timber.d(this, "Device inserted [${record.deviceId}]")
                    delay(500)
                    fetchDevices()
                }
            }
        }
    }

    /**
     * A cached HomeDiffuser is updated from any record whose model is not "2". A cached
     * CarDiffuser is updated only by records with model "2". A connected car takes just its
     * position from the record; a disconnected one is remapped fully. Ids not in the cache, null
     * records and mismatched pairs change nothing.
     */
    private fun handleModifyDevice(webSocketRecord: WebSocketRecord) {
        val deviceId = webSocketRecord.deviceId
        val deviceRecord = webSocketRecord.deviceRecord
        updateDeviceCache { deviceCache ->
            val oldDevice = deviceCache[deviceId] // Fetch existing device

            val newDevice = when {
                // Update home diffuser if exists
                oldDevice is HomeDiffuser && deviceRecord?.model != "2" -> deviceRecord?.let {
                    WebSocketDiffuserMapper.toHomeDiffuser(it, oldDevice, resourceProvider)
                }

                // Update car diffuser if exists
                oldDevice is CarDiffuser && deviceRecord != null && deviceRecord.model == "2" -> {
                    when {
                        oldDevice.isConnected -> WebSocketDiffuserMapper.updatePosition(deviceRecord, oldDevice)
                        else -> WebSocketDiffuserMapper.toCarDiffuser(deviceRecord, oldDevice, resourceProvider)
                    }
                }

                else -> null
            }
            newDevice?.let { nonNullDevice ->
                // Insert device
                deviceCache[deviceId] = nonNullDevice
                oldDevice?.let { nonNullOldDevice ->
                    listeners.forEach { it.onEntityReplaced(nonNullOldDevice, nonNullDevice) }
                }
                notifyDevicesChanged()
            }
        }
    }

    private fun handleRemoveRecord(webSocketRecord: WebSocketRecord) {
        removeDevice(webSocketRecord.deviceId)
    }

    /**
     * Applies the timer record onto the cached home diffuser. A missing timer record or an unknown
     * id leaves the cache untouched, and a cached car diffuser throws.
     */
    private fun handleTimerRecord(webSocketRecord: WebSocketRecord) {
        val deviceId = webSocketRecord.deviceId
        Timber.d(this, "Received record type: TIMER [eventType: ${webSocketRecord.eventType}] - ${webSocketRecord.deviceId}")

        updateDeviceCache { deviceCache ->
            // Fetch existing home diffuser
            val oldDevice = when (val cached = deviceCache[deviceId]) {
                is HomeDiffuser -> cached
                null -> null
                else -> throw IllegalDiffuserTypeException(HomeDiffuser::class.java, cached.javaClass)
            }

            val newDevice = when (oldDevice) {
                is HomeDiffuser -> {
                    webSocketRecord.timerRecord?.let {
                        WebSocketDiffuserMapper.withTimer(it, oldDevice)
                    }.also { Timber.d(this, "Updated device - timer record [$deviceId].") }
                }
                else -> null
            }
            newDevice?.let { nonNullDevice ->
                // Insert device
                deviceCache[deviceId] = nonNullDevice
                oldDevice?.let { nonNullOldDevice ->
                    listeners.forEach { it.onEntityReplaced(nonNullOldDevice, nonNullDevice) }
                }
                notifyDevicesChanged()
            }
        }
    }

    /**
     * MODIFY and INSERT both overlay the single schedule record onto the cached home diffuser. Any
     * other event waits 600 ms and then reloads all of that device's schedules from the REST API.
     */
    private fun handleScheduleRecord(webSocketRecord: WebSocketRecord) {
        val deviceId = webSocketRecord.deviceId

        Timber.d(this, "Received record type: SCHEDULE [eventType: ${webSocketRecord.eventType}] - ${webSocketRecord.deviceId}")

        when (webSocketRecord.eventType) {
            EventTypeEnum.MODIFY -> updateDeviceCache { deviceCache ->
                // Fetch existing home diffuser
                val oldDevice = when (val cached = deviceCache[deviceId]) {
                    is HomeDiffuser -> cached
                    null -> null
                    else -> throw IllegalDiffuserTypeException(HomeDiffuser::class.java, cached.javaClass)
                }

                val newDevice = when (oldDevice) {
                    is HomeDiffuser -> {
                        webSocketRecord.scheduleRecord?.let {
                            WebSocketDiffuserMapper.withSchedule(it, oldDevice)
                        }.also { Timber.d(this, "Device updated - schedule update. $it") }
                    }
                    else -> null
                }
                newDevice?.let { nonNullDevice ->
                    // Insert device
                    deviceCache[deviceId] = nonNullDevice
                    oldDevice?.let { nonNullOldDevice ->
                        listeners.forEach { it.onEntityReplaced(nonNullOldDevice, nonNullDevice) }
                    }
                    notifyDevicesChanged()
                }
            }
            EventTypeEnum.INSERT -> {
                updateDeviceCache { deviceCache ->
                    // Fetch existing home diffuser
                    val oldDevice = when (val cached = deviceCache[deviceId]) {
                        is HomeDiffuser -> cached
                        null -> null
                        else -> throw IllegalDiffuserTypeException(HomeDiffuser::class.java, cached.javaClass)
                    }

                    val newDevice = when (oldDevice) {
                        is HomeDiffuser -> {
                            webSocketRecord.scheduleRecord?.let {
                                WebSocketDiffuserMapper.withSchedule(it, oldDevice)
                            }.also { Timber.d(this, "Updated device - schedule insert: $it") }
                        }
                        else -> null
                    }
                    newDevice?.let { nonNullDevice ->
                        // Insert device
                        deviceCache[deviceId] = nonNullDevice
                        oldDevice?.let { nonNullOldDevice ->
                            listeners.forEach { it.onEntityReplaced(nonNullOldDevice, nonNullDevice) }
                        }
                        notifyDevicesChanged()
                    }
                }
            }
            else -> {
                // Any other event reloads all schedules of the device
                taskManager.launch(dispatcher = LocalDispatchers.IO) {
                    delay(600)
                    fetchSchedules(deviceId)
                }
            }
        }
    }

    /**
     * The cache is rewritten only on success and only if the home diffuser is still cached when
     * the response arrives. ErrorResult is logged and leaves the cache as it was.
     */
    private fun fetchSchedules(deviceId: String) {

        // The tag includes the device id. A reload for the same device while one is running is
        // dropped, not queued.
        if (taskManager.isRunning("com.daldevio.android.call_type.get_schedules.$deviceId")) return
        taskManager.launch(tag = "com.daldevio.android.call_type.get_schedules.$deviceId", dispatcher = LocalDispatchers.IO) {
            Timber.d(this, "Fetching schedules for device $deviceId...")
            val schedulesRemote = apiProvider.schedulesService()
            val response = schedulesRemote.getSchedules(deviceId)
            when (val result = response.awaitResult("com.daldevio.android.call_type.get_schedules")) {
                is SuccessResult -> {
                    val apiResponse: SchedulesResponseEntity? = result.data
                    val scheduleCount = apiResponse?.schedules?.size
                    Timber.d(this, "Fetched schedules for device $deviceId. Number of schedules: $scheduleCount")
                    updateDeviceCache { deviceCache ->
                        val oldDevice = when (val cached = deviceCache[deviceId]) {
                            is HomeDiffuser -> cached
                            null -> null
                            else -> throw IllegalDiffuserTypeException(HomeDiffuser::class.java, cached.javaClass)
                        }

                        val newDevice = when (oldDevice) {
                            is HomeDiffuser -> {
                                apiResponse?.let {
                                    SchedulesMapper.withSchedules(it, oldDevice)
                                }.also { Timber.d(this, "Fetched and Updated schedules for device $deviceId") }
                            }
                            else -> null
                        }

                        newDevice?.let { nonNullDevice ->
                            // Insert device
                            deviceCache[deviceId] = nonNullDevice
                            oldDevice?.let { nonNullOldDevice ->
                                listeners.forEach { it.onEntityReplaced(nonNullOldDevice, nonNullDevice) }
                            }
                            notifyDevicesChanged()
                        }
                    }
                }

                is ErrorResult -> {
                    val apiError = result.error
                    Timber.e(this, "Error at fetch schedules. [${apiError.message}]", apiError)
                }
            }
        }
    }

    /**
     * Drops car diffusers and keeps list order.
     */
    private fun filterHomeDiffusers(it: List<Diffuser>): List<HomeDiffuser> {
        return it.filterIsInstance<HomeDiffuser>()
    }

    /**
     * A bay counts when its code is non-null and either it is non-empty with no fragrance
     * attached, or it differs from the first three characters of the attached vial code. Example:
     * code "ABC" with vial code "ABC123" → no refresh. With no fragrance attached, any non-null
     * code counts, even an empty one, since it is compared against null.
     */
    private fun HomeDiffuser.needsFragranceRefresh(): Boolean {
        return bays.values.any { bay ->
            bay.fragranceCode?.let {
                (it.isNotEmpty() && bay.fragrance == null) || it != bay.fragrance?.fragranceVialCode?.take(3)
            } ?: false
        }
    }

    /**
     * Fragrance loading mutates the diffuser outside the lock and must finish within 8 seconds, or
     * withTimeout cancels with an exception. The cache is written only when isFragranceConfigured
     * holds. Before writing, empty bay codes get the default fragrance and the diffuser is marked
     * initialized.
     */
    private suspend fun HomeDiffuser.onFragranceAttached() {
        withTimeout(8000.milliseconds) {
            val refreshedDiffuser = loadFragrances(this@onFragranceAttached)
            when {
                refreshedDiffuser.isFragranceConfigured() -> {
                    updateDeviceCache { deviceCache ->
                        val oldDevice = when (val cached = deviceCache[deviceId]) {
                            is HomeDiffuser -> cached
                            null -> null
                            else -> throw IllegalDiffuserTypeException(HomeDiffuser::class.java, cached.javaClass)
                        }
                        Timber.d(this@WebSocketDeviceStateRepository, "Device $deviceId after fragrance was attached [WS-API]")
                        // if needed set the default fragrance to avoid nulls
                        refreshedDiffuser.bays.forEach { bay ->
                            if (bay.value.fragranceCode == "") {
                                bay.value.fragrance = FragranceEntity2.default()
                            }
                        }
                        refreshedDiffuser.isInitialized = true
                        deviceCache[deviceId] = refreshedDiffuser
                        oldDevice?.let { nonNullOldHomeDiffuser ->
                            listeners.forEach { it.onEntityReplaced(nonNullOldHomeDiffuser, refreshedDiffuser) }
                        }
                        notifyDevicesChanged()
                    }
                }
            }
        }
    }

    /**
     * A bay passes when it has no code, or when its code is set and its fragrance is a smart vial.
     * PURA_MINI checks only the first bay; every other model needs both bays to pass. Example:
     * second bay code set with a non-smart-vial fragrance → false, so onFragranceAttached writes
     * nothing.
     */
    private fun HomeDiffuser.isFragranceConfigured(): Boolean {
        val isFirstBayFragranceConfigured = !bays[DiffuserBayType.FIRST_BAY]?.fragranceCode.isNullOrBlank()
        val isSecondBayFragranceConfigured = !bays[DiffuserBayType.SECOND_BAY]?.fragranceCode.isNullOrBlank()
        val isFirstBayFragranceSmartVial = bays[DiffuserBayType.FIRST_BAY]?.fragrance?.isSmartVial() ?: false
        val isSecondBayFragranceSmartVial = bays[DiffuserBayType.SECOND_BAY]?.fragrance?.isSmartVial() ?: false

        return when (modelCode) {
            DiffuserModel.PURA_MINI -> {
                !isFirstBayFragranceConfigured ||
                        (isFirstBayFragranceConfigured && isFirstBayFragranceSmartVial)
            }
            else -> {
                (!isFirstBayFragranceConfigured || (isFirstBayFragranceConfigured && isFirstBayFragranceSmartVial)) &&
                        (!isSecondBayFragranceConfigured || (isSecondBayFragranceConfigured && isSecondBayFragranceSmartVial))
            }
        }
    }

}
