package com.daldevio.datasources.geofencing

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
import com.daldevio.datasources.entity.diffuser.Diffuser
import com.daldevio.datasources.entity.diffuser.DiffuserLocation
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.location.LocationManager
import com.daldevio.datasources.repositories.DeviceEventListener
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.rest.apiprovider.ApiProvider
import com.daldevio.rest.services.devicesetup.AwayModeRequestEntity
import com.daldevio.rest.services.geofencing.GeofenceRequestEntity
import com.daldevio.rest.utility.Failure
import com.daldevio.rest.utility.Success
import com.daldevio.rest.utility.handleRestResponse
import kotlinx.coroutines.withContext
import kotlinx.coroutines.reactive.awaitFirst
import kotlinx.coroutines.rx2.await
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped
import timber.log.Timber
import unnamed.GeofencingManager
import unnamed.GeofencingRepository
import com.daldevio.datasources.R

/**
 * Scoped to the user session, so the device listener registered in init lives as long as that
 * session's instance.
 */
@Scoped(binds = [GeofencingRepository::class])
@Scope(name = "userSession")
class GeofencingRepositoryImpl(
    private val apiProvider: ApiProvider,
    private val geofencingManager: GeofencingManager,
    private val locationManager: LocationManager,
    private val resourceProvider: ResourceProvider,
    private val deviceStateRepository: DeviceStateRepository,
    private val taskManager: TaskManager = TaskManager(),
) : GeofencingRepository, Loggable {
    override val domain: Domain = Domain.DATASOURCES

    override val fileName: String = "GeofencingRepositoryImpl"

    init {
        // The listener keeps geofences in step with away mode changes that arrive through the
        // device state repository, not only with calls made on this class.
        deviceStateRepository.addDeviceEventListener(object : DeviceEventListener {
            override fun onDeviceRemoved(removedEntity: Diffuser?) {
                // Only home diffusers have geofences here, and a geofence is removed only if away
                // mode was active when the diffuser was removed.
                val homeDiffuserEntity = removedEntity as? HomeDiffuser ?: return
                if (homeDiffuserEntity.awayMode.isActive.not()) return
                Timber.i(
                    this@GeofencingRepositoryImpl,
                    "Removing geofence for ${homeDiffuserEntity.diffuserId} because the diffuse has been removed",
                    functionName = "onDeviceRemoved"
                )
                removeGeofence(homeDiffuserEntity.diffuserId)
            }

            override fun onDeviceDataUpdate(originalEntity: Diffuser, newEntity: Diffuser) {
                val originalHomeDiffuser = originalEntity as? HomeDiffuser ?: return
                val newHomeDiffuser = newEntity as? HomeDiffuser ?: return
                // These flags split on the new away mode state: pausing needs it inactive, while
                // starting and a new location need it active. So the when branches never overlap,
                // and an unchanged state with the same location does nothing.
                val isPausing = newHomeDiffuser.awayMode.isActive.not() && originalHomeDiffuser.awayMode.isActive
                val hasNewLocation = newHomeDiffuser.awayMode.isActive && newHomeDiffuser.awayMode.location != originalHomeDiffuser.awayMode.location && newHomeDiffuser.awayMode.location != null
                // A start is acted on only once a location is present. Without one, a later update
                // that adds the location goes through the new location branch.
                val isStarting = newHomeDiffuser.awayMode.isActive && originalHomeDiffuser.awayMode.isActive.not() && newHomeDiffuser.awayMode.location != null
                when {
                    isPausing -> {
                        Timber.i(
                            this@GeofencingRepositoryImpl,
                            "Removing geofence for ${newHomeDiffuser.diffuserId} because of diffuser data update",
                            functionName = "onDeviceDataUpdate"
                        )
                        removeGeofence(newHomeDiffuser.diffuserId)
                    }

                    isStarting || hasNewLocation -> {
                        Timber.i(
                            this@GeofencingRepositoryImpl,
                            "Adding geofence for ${newHomeDiffuser.diffuserId} because of diffuser data update",
                            functionName = "onDeviceDataUpdate"
                        )
                        addGeofence(newHomeDiffuser.diffuserId, newHomeDiffuser.awayMode.location!!)
                    }
                }
            }
        })
    }


    /**
     * Goes through the same blank id check and background registration as addGeofences.
     */
    fun addGeofence(diffuserId: String, deviceLocation: DiffuserLocation) {
        addGeofences(mapOf(diffuserId to deviceLocation))
    }

    /**
     * Registers geofences for the given diffusers in the background. When the phone's last known location is available,
     * an enter or leave action is also reported for each diffuser, based on its distance from the phone.
     *
     * @param diffuserIdsAndLocations diffuser ids mapped to their away mode locations
     * @throws IllegalArgumentException if any of the diffuser ids is blank
     */
    override fun addGeofences(diffuserIdsAndLocations: Map<String, DiffuserLocation>) {
        val functionName = "addGeofences"
        // Runs on the caller's thread before the launch, so a blank id throws to the caller.
        // Errors inside the launched task never reach the caller.
        require(diffuserIdsAndLocations.keys.none { it.isBlank() }) {
            resourceProvider.getString(R.string.error_device_id_empty)
        }
        taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
            try {
                val currentLocation = locationManager.getLastKnownLocation()
                Timber.i(this, "Last phone's location received. Is null? ${currentLocation == null}")
                // Without a phone location no distance can be computed, so no enter or leave
                // action is reported from here.
                if (currentLocation == null) {
                    geofencingManager.addDeviceGeofences(diffuserIdsAndLocations, true)
                } else {
                    Timber.i(this, "Calculating geofencing event based on the latest phone's location")
                    geofencingManager.addDeviceGeofences(diffuserIdsAndLocations)
                    val entering = mutableListOf<String>()
                    val leaving = mutableListOf<String>()
                    diffuserIdsAndLocations.forEach { (diffuserId, location) ->
                        val distanceContainer = FloatArray(1)
                        Location.distanceBetween(
                            location.coordinates.latitude,
                            location.coordinates.longitude,
                            currentLocation.latitude,
                            currentLocation.longitude,
                            distanceContainer
                        )
                        // A phone exactly on the boundary counts as entering: with a radius of 100
                        // m, 100.0 m gives ENTER and 100.1 m gives LEAVE.
                        if (distanceContainer[0] <= location.radius.meters) {
                            entering.add(diffuserId)
                        } else {
                            leaving.add(diffuserId)
                        }
                    }
                    // Each diffuser lands in exactly one list, and an empty list sends no request.
                    if (entering.isNotEmpty()) {
                        val enteringIds = entering.toSet()
                        // sendGeofencingAction throws on failure, so a failed ENTER skips the
                        // LEAVE report. The geofences added above stay registered.
                        sendGeofencingAction(GeofenceTransitionEnum.ENTER.action, enteringIds)
                    }
                    if (leaving.isNotEmpty()) {
                        val leavingIds = leaving.toSet()
                        sendGeofencingAction(GeofenceTransitionEnum.LEAVE.action, leavingIds)
                    }
                }
                Timber.i(this, "Geofences for ${diffuserIdsAndLocations.keys.joinToString()} set up", functionName = functionName)
            } catch (e: Exception) {
                geofencingManager.handleDeviceGeofenceEventError(e, "Error while adding geofences for ${diffuserIdsAndLocations.keys.joinToString()}")
            }
        }
    }

    /**
     * Removes all geofences and, if there are home diffusers, waits for the first observed list in which every
     * diffuser is initialized, then turns away mode off for each diffuser of that list that has it active.
     */
    override suspend fun disableGeofencing() {
        withContext(LocalDispatchers.IO) {
            Timber.i(this@GeofencingRepositoryImpl, "Disabling geofencing", functionName = "disableGeofencing")
            // removeAllGeofences logs its own errors, so disabling continues even if removal
            // fails.
            removeAllGeofences()
            val cachedAwayModeActiveEntities = deviceStateRepository.getHomeDiffusers().await()
            if (cachedAwayModeActiveEntities.isEmpty()) return@withContext
            // Suspends until an emitted list has every diffuser initialized. Every diffuser in
            // that emission with active away mode is then turned off.
            val uninitializedEntities = deviceStateRepository.observeHomeDiffusers().filter { it.none { diffuser -> diffuser.isInitialized.not() } }.take(1).awaitFirst()
            val awayModeEntitiesToUpdate = uninitializedEntities.filter { it.awayMode.isActive }
            for (diffuserEntity in awayModeEntitiesToUpdate) {
                // Each call throws on a backend failure, which stops the loop and leaves later
                // diffusers unchanged.
                setGeofencingState(diffuserEntity.diffuserId, false, null)
            }
        }
    }

    /**
     * Removes all of the user's geofences. Errors are logged, not thrown.
     */
    override suspend fun removeAllGeofences() {
        val functionName = "removeAllGeofences"
        try {
            val intent = geofencingManager.getGeofenceEventPendingIntent()
            geofencingManager.removeAllUserGeofences(intent)
            Timber.i(this, "All geofences removed", functionName = functionName)
        } catch (e: Exception) {
            Timber.e(this, "Remove all geofences error", e, functionName = functionName)
        }
    }

    /**
     * Removes the geofence of a single diffuser in the background.
     *
     * @param diffuserId the diffuser's id, must not be blank
     */
    override fun removeGeofence(diffuserId: String) {
        requireNotBlank(diffuserId) {
            resourceProvider.getString(R.string.error_device_id_empty)
        }
        // Unlike addGeofences, no dispatcher is passed here.
        taskManager.launch {
            try {
                geofencingManager.removeDeviceGeofence(diffuserId)
                Timber.i(this, "Geofence for $diffuserId removed", functionName = "removeGeofence")
            } catch (e: Exception) {
                geofencingManager.handleDeviceGeofenceEventError(e, "Remove geofence error for $diffuserId")
            }
        }
    }

    /**
     * Reports a geofence transition action for the given diffusers to the backend.
     *
     * @param action the transition action to report
     * @param diffuserIds the ids of the diffusers the action applies to
     */
    override suspend fun sendGeofencingAction(action: String, diffuserIds: Set<String>) {
        val functionName = "sendGeofencingAction"
        val requestEntity = GeofenceRequestEntity(diffuserIds)
        val response = apiProvider.geofenceService.postGeofencingAction(action, requestEntity)
        when (val networkResult = response.handleRestResponse("com.daldevio.android.call_type.send_geofencing_action")) {
            is Success<*> -> {
                Timber.i(this, "Geofencing action reported for ${diffuserIds.joinToString()}", functionName = functionName)
            }

            is Failure -> {
                Timber.e(this, "Send geofencing action error for ${diffuserIds.joinToString()}", networkResult.throwable, functionName = functionName)
                // Rethrown so callers such as addGeofences reach their own error handling.
                throw networkResult.throwable
            }
        }
    }

    /**
     * Adds or removes the diffuser's geofence and updates its away mode on the backend.
     * If the request fails while enabling, the geofence that was just added is removed again.
     *
     * @param diffuserId the diffuser's id, must not be blank
     * @param isEnabled whether away mode is turned on or off for the diffuser
     * @param location the away mode location, required when enabling
     */
    override suspend fun setGeofencingState(diffuserId: String, isEnabled: Boolean, location: DiffuserLocation?) {
        val functionName = "setGeofencingState"
        requireNotBlank(diffuserId) { resourceProvider.getString(R.string.error_device_id_empty) }
        deviceStateRepository.startDataObserver()
        if (isEnabled) {
            // location must be non-null when enabling. The geofence is registered in the
            // background, so it may not be in place yet when the request below is sent.
            addGeofence(diffuserId, location!!)
        } else {
            removeGeofence(diffuserId)
        }
        // When disabling, location may be null, so radius and coordinates are sent as null.
        val requestEntity = AwayModeRequestEntity(isEnabled, location?.radius?.meters, location?.coordinates?.longitude, location?.coordinates?.latitude)
        val response = apiProvider.deviceSetupService.postAwayModeAsync(diffuserId, requestEntity)
        when (val networkResult = response.handleRestResponse("com.daldevio.android.call_type.set_geofencing_type")) {
            is Success<*> -> {
                Timber.i(this, "Away mode for $diffuserId was updated to $isEnabled", functionName = functionName)
            }

            is Failure -> {
                Timber.e(this, "Away mode update for $diffuserId failure", networkResult.throwable, functionName = functionName)
                // Only an enable is rolled back. After a failed disable the geofence stays removed
                // while the backend keeps its previous state.
                if (isEnabled) {
                    Timber.w(this, "Removing added geofence for diffuser $diffuserId due to backend request failure", functionName = functionName)
                    removeGeofence(diffuserId)
                }
                throw networkResult.throwable
            }
        }
    }

    /**
     * Deletes the diffuser's away mode location on the backend and removes its geofence if away mode is active.
     *
     * @param diffuserId the diffuser's id, must not be blank
     */
    override suspend fun deleteLocation(diffuserId: String) {
        val functionName = "deleteLocation"
        requireNotBlank(diffuserId) { resourceProvider.getString(R.string.error_device_id_empty) }
        deviceStateRepository.startDataObserver()
        // The backend delete comes first. If it fails, the exception is thrown before the local
        // geofence is touched.
        val response = apiProvider.deviceSetupService.deleteLocationAsync(diffuserId)
        when (val networkResult = response.handleRestResponse("com.daldevio.android.call_type.delete_location")) {
            is Success<*> -> {
                Timber.i(this, "Away mode location for $diffuserId has been removed", functionName = functionName)
            }

            is Failure -> {
                Timber.e(this, "Delete location error for $diffuserId", networkResult.throwable, functionName = functionName)
                throw networkResult.throwable
            }
        }
        val localDeviceEntity = deviceStateRepository.getHomeDiffuser(diffuserId).await()
        // The geofence is removed only if the diffuser is still cached locally and its away mode
        // is active.
        if (localDeviceEntity.isEmpty().not() && localDeviceEntity.get().awayMode.isActive) {
            Timber.i(this, "Away mode was active. Removing geofence for $diffuserId", functionName = functionName)
            removeGeofence(diffuserId)
        }
    }
}
