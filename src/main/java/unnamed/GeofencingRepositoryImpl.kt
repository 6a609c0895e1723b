/*
 * Keeps local geofences for home diffusers in step with their away-mode settings and with the
 * backend. A listener registered at construction reacts to entity replacements and removals in the
 * device repository by adding or removing geofences. Public methods let callers do the same
 * directly, report enter or leave actions, delete away-mode locations and switch away mode on the
 * server. Local geofence work is handed to the scheduler inside tasks started by taskManager.
 * Backend calls go through apiProvider, toResult turns each response into CallSuccess or
 * ErrorState, and errors are logged and rethrown.
 */
package unnamed

import android.location.Location
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.TaskManager
import com.daldevio.base.utility.requireNotBlank
import com.daldevio.rest.services.devicesetup.AwayModeRequestEntity
import com.daldevio.rest.services.geofencing.GeofenceRequestEntity
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The listener is registered in init, so every instance reacts to device changes as soon as it is
 * built; taskManager defaults to a new TaskManager when none is passed.
 */
internal class GeofencingRepositoryImpl(
    private val apiProvider: ApiProvider,
    private val geofencingManager: DiffuserTriggerScheduler,
    private val locationManager: GeofenceClient,
    private val resourceProvider: ResourceProvider,
    private val deviceStateRepository: DeviceStateRepository,
    private val taskManager: TaskManager = TaskManager()
) : GeofencingRepository,
    Loggable {

    override val domain: Domain = Domain.DATASOURCES
    override val fileName: String = "GeofencingRepositoryImpl"

    private companion object {
        /**
         * Prefix joined with a per-call suffix and passed to toResult as its second argument, e.g.
         * ACTION_TYPE + ".delete_location".
         */
        const val ACTION_TYPE = "com.daldevio.android.call_type"
    }

    init {
        deviceStateRepository.addEntityChangeListener(
            object : DeviceStateRepository.EntityChangeListener {
                override fun onEntityReplaced(originalEntity: Diffuser, newEntity: Diffuser) {
                    // If either the old or the new entity is not a HomeDiffuser, nothing happens.
                    if (newEntity !is HomeDiffuser || originalEntity !is HomeDiffuser)
                        return

                    val hasAwayModeBeenDisabled =
                        !newEntity.awayMode.isEnabled && originalEntity.awayMode.isEnabled
                    val hasAwayModeBeenEnabled =
                        newEntity.awayMode.isEnabled && !originalEntity.awayMode.isEnabled
                                && newEntity.awayMode.location != null
                    // Covers a moved location while away mode stays enabled: old enabled at A and
                    // new enabled at B gives true. Old disabled with a null location and new
                    // enabled with a null location makes both enable checks false, so no geofence
                    // is added.
                    val hasAwayModeLocationBeenUpdated =
                        newEntity.awayMode.isEnabled && newEntity.awayMode.location != originalEntity.awayMode.location
                                && newEntity.awayMode.location != null

                    // Disabling is checked first, so it wins if more than one flag is true; when
                    // none is true the update is ignored.
                    when {
                        hasAwayModeBeenDisabled -> {
                            Timber.i(
                                this@GeofencingRepositoryImpl,
                                "Removing geofence for ${newEntity.deviceId} because of diffuser data update",
                                methodName = "onDeviceDataUpdate"
                            )
                            removeGeofence(newEntity.deviceId)
                        }
                        hasAwayModeBeenEnabled || hasAwayModeLocationBeenUpdated -> {
                            Timber.i(
                                this@GeofencingRepositoryImpl,
                                "Adding geofence for ${newEntity.deviceId} because of diffuser data update",
                                methodName = "onDeviceDataUpdate"
                            )
                            // The non-null assertion holds because both conditions leading here
                            // require a non-null new location.
                            addGeofence(newEntity.deviceId, newEntity.awayMode.location!!)
                        }
                    }
                }

                override fun onEntityRemoved(removedEntity: Diffuser?) {
                    // A null removed entity also fails this type check, so it is ignored.
                    if (removedEntity !is HomeDiffuser)
                        return

                    // A geofence removal is only started when the removed diffuser had away mode
                    // enabled.
                    if (removedEntity.awayMode.isEnabled) {
                        Timber.i(
                            this@GeofencingRepositoryImpl,
                            "Removing geofence for ${removedEntity.deviceId} because the diffuse has been removed",
                            methodName = "onDeviceRemoved"
                        )
                        removeGeofence(removedEntity.deviceId)
                    }
                }
            }
        )
    }

    /**
     * Hands the scheduler's own pending intent to scheduleIntent; any exception is logged and
     * swallowed, so callers such as disableGeofencing carry on.
     */
    override suspend fun removeAllGeofences() {
        try {
            val intent = geofencingManager.getPendingIntent()
            geofencingManager.scheduleIntent(intent)

            Timber.i(this, "All geofences removed", methodName = "removeAllGeofences")
        } catch (ex: Exception) {
            Timber.e(this, "Remove all geofences error", ex, "removeAllGeofences")
        }
    }

    /**
     * Wraps the ids in a GeofenceRequestEntity and posts it with the action string; success is
     * only logged, while an ErrorState is logged and its throwable rethrown to the caller.
     */
    override suspend fun sendGeofencingAction(action: String, diffuserIds: Set<String>) {
        val request = GeofenceRequestEntity(diffuserIds)
        val callResponse = apiProvider.geofencingApi().sendGeofencingAction(action, request)
        val callResult = toResult(callResponse, ACTION_TYPE + ".send_geofencing_action")
        when (callResult) {
            is CallSuccess -> {
                Timber.i(
                    this,
                    "Geofencing action reported for ${diffuserIds.joinToString()}",
                    methodName = "sendGeofencingAction"
                )
            }

            is ErrorState -> {
                Timber.e(
                    this,
                    "Send geofencing action error for ${diffuserIds.joinToString()}",
                    callResult.throwable,
                    "sendGeofencingAction"
                )

                throw callResult.throwable
            }
        }
    }

    override fun addGeofence(diffuserId: String, deviceLocation: DiffuserLocation) {
        // Delegates with a one-entry map, so single and bulk adds share the same validation and
        // task.
        addGeofences(mapOf(diffuserId to deviceLocation))
    }

    override fun addGeofences(diffuserIdsAndLocations: Map<String, DiffuserLocation>) {
        // Validation runs on the caller's thread before any task starts, so one blank id throws
        // IllegalArgumentException to the caller and nothing is scheduled for any of the ids.
        val hasAnyBlankDiffuserId = diffuserIdsAndLocations.keys.any { it.isBlank() }
        if (hasAnyBlankDiffuserId) {
            throw IllegalArgumentException(resourceProvider.getString(R.string.error_device_id_empty))
        }

        // The rest runs in a task on the IO dispatcher; this method does not wait for it, and
        // failures there reach reportError instead of the caller.
        taskManager.launch(dispatcher = LocalDispatchers.IO) {
            try {
                val latestLocation = locationManager.getLastPhoneLocation()
                Timber.i(this@GeofencingRepositoryImpl, "Last phone's location received. Is null? ${latestLocation == null}")

                // Without a last known phone location no enter or leave action can be computed, so
                // the diffusers are scheduled with forcePlatformUpdate set and no action is sent.
                if (latestLocation == null) {
                    geofencingManager.scheduleDiffusers(
                        diffuserIdsAndLocations,
                        forcePlatformUpdate = true
                    )
                } else {
                    Timber.i(
                        this@GeofencingRepositoryImpl,
                        "Calculating geofencing event based on the latest phone's location"
                    )

                    geofencingManager.scheduleDiffusers(diffuserIdsAndLocations)

                    val detectedEnteredGeofences = mutableListOf<String>()
                    val detectedLeftGeofences = mutableListOf<String>()

                    for ((diffuserId, diffuserLocation) in diffuserIdsAndLocations) {
                        // Location.distanceBetween writes the distance in meters into the first
                        // slot of this one-element array.
                        val distanceBetweenPhoneAndDiffuser = FloatArray(1)
                        Location.distanceBetween(
                            diffuserLocation.coordinates.latitude,
                            diffuserLocation.coordinates.longitude,
                            latestLocation.latitude,
                            latestLocation.longitude,
                            distanceBetweenPhoneAndDiffuser
                        )

                        // Inclusive test: with a 100 m radius, 80 m or exactly 100 m counts as
                        // entered and 150 m as left.
                        if (distanceBetweenPhoneAndDiffuser[0] <= diffuserLocation.radius.meters) {
                            detectedEnteredGeofences += diffuserId
                        } else {
                            detectedLeftGeofences += diffuserId
                        }
                    }

                    // ENTER is reported before LEAVE; because sendGeofencingAction rethrows
                    // backend errors, a failed ENTER call skips the LEAVE call and goes to
                    // reportError.
                    if (detectedEnteredGeofences.isNotEmpty()) {
                        sendGeofencingAction(
                            GeofenceTransition.ENTER.action,
                            detectedEnteredGeofences.toSet()
                        )
                    }

                    if (detectedLeftGeofences.isNotEmpty()) {
                        sendGeofencingAction(
                            GeofenceTransition.LEAVE.action,
                            detectedLeftGeofences.toSet()
                        )
                    }
                }

                Timber.i(
                    this@GeofencingRepositoryImpl,
                    "Geofences for ${diffuserIdsAndLocations.keys.joinToString()} set up",
                    methodName = "addGeofences"
                )
            } catch (ex: Exception) {
                geofencingManager.reportError(
                    ex,
                    "Error while adding geofences for ${diffuserIdsAndLocations.keys.joinToString()}"
                )
            }
        }
    }

    /**
     * A blank id throws before the task starts. The scheduling itself runs in a taskManager task
     * on its default dispatcher, unlike addGeofences, and errors there go to reportError.
     */
    override fun removeGeofence(diffuserId: String) {
        requireNotBlank(diffuserId) {
            resourceProvider.getString(R.string.error_device_id_empty)
        }

        taskManager.launch {
            try {
                geofencingManager.scheduleDiffuser(diffuserId)

                Timber.i(this@GeofencingRepositoryImpl, "Geofence for $diffuserId removed", methodName = "removeGeofence")
            } catch (ex: Exception) {
                geofencingManager.reportError(ex, "Remove geofence error for $diffuserId")
            }
        }
    }

    override suspend fun disableGeofencing() {
        withContext(LocalDispatchers.IO) {
            Timber.i(this@GeofencingRepositoryImpl, "Disabling geofencing", methodName = "disableGeofencing")

            // Errors inside removeAllGeofences are swallowed there, so the device checks below
            // always run.
            removeAllGeofences()
            val initialDevices = deviceStateRepository.getDevices().await()
            // An empty device list ends the method here without waiting on observeDevices.
            if (initialDevices.isEmpty()) return@withContext

            // Waits for the first device list that contains a device which is not initialized
            val devicesWithUnmatchedEntity = deviceStateRepository.observeDevices().filter { list ->
                list.any { diffuser ->
                    !diffuser.isInitialized
                }
            }.take(1).awaitFirst()

            // The away-mode filter runs over every device in that emitted list, not only the
            // uninitialized ones.
            val devicesWithActiveAwayMode = devicesWithUnmatchedEntity.filter { diffuser ->
                diffuser.awayMode.isEnabled
            }

            // Each call sends its backend request in turn; a failure rethrown by
            // setGeofencingState stops the loop and leaves the later devices unchanged.
            for (i in devicesWithActiveAwayMode) {
                setGeofencingState(i.deviceId, false, null)
            }
        }
    }

    override suspend fun deleteLocation(diffuserId: String) {
        requireNotBlank(diffuserId) {
            resourceProvider.getString(R.string.error_device_id_empty)
        }

        // The repository is made ready before the request, and the device lookup after it reads
        // from that same repository.
        deviceStateRepository.ensureInitialized()

        val callResponse = apiProvider.deviceApi().deleteLocation(diffuserId)
        val callResult = toResult(callResponse, ACTION_TYPE + ".delete_location")
        when (callResult) {
            is CallSuccess -> {}

            is ErrorState -> {
                Timber.e(this, "Delete location error for $diffuserId", callResult.throwable, "deleteLocation")

                throw callResult.throwable
            }
        }

        Timber.i(this, "Away mode location for $diffuserId has been removed", methodName = "deleteLocation")

        // The device is read only after the delete request has succeeded; if it is absent or its
        // away mode is off, no geofence removal is started.
        val deviceThatHasHadAwayModeRemoved = deviceStateRepository.getDevice(diffuserId).await()
        val wasAwayModeEnabledPreviously =
            !deviceThatHasHadAwayModeRemoved.isEmpty() && deviceThatHasHadAwayModeRemoved.get().awayMode.isEnabled

        if (wasAwayModeEnabledPreviously) {
            Timber.i(this, "Away mode was active. Removing geofence for $diffuserId", methodName = "deleteLocation")

            removeGeofence(diffuserId)
        }
    }

    override suspend fun setGeofencingState(
        diffuserId: String,
        isEnabled: Boolean,
        location: DiffuserLocation?
    ) {
        requireNotBlank(diffuserId) {
            resourceProvider.getString(R.string.error_device_id_empty)
        }

        deviceStateRepository.ensureInitialized()

        // The local geofence change is started before the backend request. With isEnabled true and
        // a null location, the assertion throws before anything is scheduled or sent.
        if (isEnabled) {
            addGeofence(diffuserId, location!!)
        } else {
            removeGeofence(diffuserId)
        }

        // The location fields are null when no location is given; the entity receives radius, then
        // longitude, then latitude, in that order.
        val callResponse = apiProvider.deviceApi().setGeofencingState(
            diffuserId,
            AwayModeRequestEntity(
                isEnabled,
                location?.radius?.meters,
                location?.coordinates?.longitude,
                location?.coordinates?.latitude
            )
        )
        val callResult = toResult(callResponse, ACTION_TYPE + ".set_geofencing_type")
        when (callResult) {
            is CallSuccess -> {
                Timber.i(this, "Away mode for $diffuserId was updated to $isEnabled", methodName = "setGeofencingState")
            }

            is ErrorState -> {
                Timber.e(this, "Away mode update for $diffuserId failure", callResult.throwable, "setGeofencingState")

                // Only an enable is rolled back, by removing the geofence just added; a failed
                // disable leaves the local geofence removed. The throwable is rethrown in both
                // cases.
                if (isEnabled) {
                    Timber.w(
                        this,
                        "Removing added geofence for diffuser $diffuserId due to backend request failure",
                        methodName = "setGeofencingState"
                    )

                    removeGeofence(diffuserId)
                }

                throw callResult.throwable
            }
        }
    }
}
