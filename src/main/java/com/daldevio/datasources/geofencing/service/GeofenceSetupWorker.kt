/*
 * Runs as a WorkManager job that rebuilds the signed-in user's geofences from the diffusers'
 * away-mode locations. doWork checks for a signed-in user and for background location permission;
 * if either is missing it enqueues GeofencePermissionsRevokeWorker and ends successfully.
 * Otherwise it reads the current diffuser list, clears all geofences, registers one per active
 * away-mode location and schedules LocationRefreshWorker. A failure during setup returns retry,
 * which uses the linear backoff set in enqueue.
 */
package com.daldevio.datasources.geofencing.service

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.setUserEmail
import com.daldevio.base.utility.KnownPermissions
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UserManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.withContext
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.repositories.DeviceStateRepository
import kotlinx.coroutines.reactive.awaitFirst
import org.koin.core.component.KoinComponent
import timber.log.Timber
import unnamed.GeofencingRepository

class GeofenceSetupWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams), KoinComponent, Loggable {

    override val domain: Domain = Domain.DATASOURCES
    override val fileName: String = "GeofenceSetupWorker"

    override suspend fun doWork(): Result =
        withContext(LocalDispatchers.IO) {
            Timber.i(this@GeofenceSetupWorker, "Geofence setup started")

            val user = UserManager.getSignedInUser()
            // Without a user the job ends with success rather than retry, so it does not run
            // again, and the revoke worker is queued instead. Both repositories are resolved from
            // the user scope only after this check.
            if (user == null) {
                GeofencePermissionsRevokeWorker.enqueue(
                    applicationContext,
                )
                return@withContext Result.success()
            }

            UserManager.getUserEmail(user)?.let { Timber.setUserEmail(it) }
            val uid = user.uid
            val deviceStateRepository = UserManager.getUserScope().get<DeviceStateRepository>()
            val geofencingEngine =  UserManager.getUserScope().get<GeofencingRepository>()

            // The missing-permission case follows the same pattern as the missing-user case: queue
            // the revoke worker and stop with success.
            if (!KnownPermissions.isBackgroundLocationPermitted(applicationContext)) {
                GeofencePermissionsRevokeWorker.enqueue(
                    applicationContext,
                )
                return@withContext Result.success()
            } else {
                Timber.i(this@GeofenceSetupWorker, "Background location permission for user $uid granted")
            }

            // awaitFirst suspends until the first emission and uses that list as a one-time
            // snapshot. This call sits outside the try below, so its errors are not turned into
            // retry.
            val existingDiffusers = deviceStateRepository.observeHomeDiffusers().awaitFirst()
            try {
                setupGeofences(
                    uid,
                    existingDiffusers,
                    geofencingEngine
                )
            } catch (e: Exception) {
                // With BackoffPolicy.LINEAR and 3 minutes, WorkManager waits 3 minutes after the
                // first retry and 6 minutes after the second, growing with each attempt.
                return@withContext Result.retry()
            }
            Timber.i(this@GeofenceSetupWorker, "Geofencing setup for user with ID $uid complete")

            Result.success()
        }

    private suspend fun setupGeofences(
        userId: String,
        existingDiffusers: List<HomeDiffuser>,
        geofencingEngine: GeofencingRepository
    ) {
        Timber.i(this, "Removing all existing geofences for user with ID $userId")
        // Clearing first means diffusers whose away mode was switched off, or whose location was
        // removed, lose their old geofence. The registered set then matches the filter below.
        geofencingEngine.removeAllGeofences()

        Timber.i(this, "Setting up geofences for ${existingDiffusers.joinToString()}")
        // For example, A (active, location L1), B (active, no location) and C (inactive) give the
        // map {A to L1}. If two entries share a diffuserId, the later one wins. The filter
        // guarantees the location is non-null before the !!.
        val locations =
            existingDiffusers.filter { it.awayMode.isActive && it.awayMode.location != null }
                .associate { it.diffuserId to it.awayMode.location!! }
        // Errors are logged and rethrown. doWork then returns retry, so the backoff applies to
        // them.
        try {
            geofencingEngine.addGeofences(
                locations
            )
            // The refresh is scheduled only after addGeofences returns without throwing. Its first
            // run is 15 minutes later.
            LocationRefreshWorker.enqueueWork(
                applicationContext,
                initialDelayInMinutes = 15
            )
        } catch (e: Exception) {
            Timber.e(this, "Error when setting up geofence for ${locations.keys.joinToString()}")
            throw e
        }
    }

    companion object: Loggable {
        /**
         * Enqueues a one time work request to setup geofences.
         */
        fun enqueue(context: Context) {
            // The job does not start until a network connection is available.
            val constraints =
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            // The tag is the simple class name, so this work can be looked up or cancelled by that
            // name.
            val tag = GeofenceSetupWorker::class.java.simpleName
            val workRequest =
                OneTimeWorkRequest.Builder(GeofenceSetupWorker::class.java)
                    .setConstraints(constraints)
                    .setBackoffCriteria(
                        BackoffPolicy.LINEAR,
                        3L,
                        TimeUnit.MINUTES,
                    )
                    .addTag(tag)
                    .build()
            // This is a plain enqueue, not unique work, so each call adds another request.
            WorkManager.getInstance(context.applicationContext).enqueue(workRequest)
            Timber.d(this, "GeofenceSetupWorker enqueued")
        }

        override val domain: Domain = Domain.DATASOURCES
        override val fileName: String = "GeofenceSetupWorker"
    }
}
