/*
 * Removes every registered geofence for the signed-in user once background location permission is
 * no longer granted, as a one-off WorkManager job. The Scheduler companion builds and enqueues the
 * request. WorkManager then calls doWork, which resolves GeofenceService from the user Koin scope
 * keyed by the user id and checks the permission. A granted permission ends the job with success
 * and no change; otherwise a failed removal is logged and retried.
 */
package com.daldevio.datasources.service

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.daldevio.base.utility.Domain
import com.daldevio.base.utility.KnownPermissions
import com.daldevio.base.utility.Loggable
import com.daldevio.base.utility.UserManager
import com.daldevio.base.utility.d
import com.daldevio.base.utility.e
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.coroutineScope
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.parametersOf
import unnamed.GeofenceService
import unnamed.lnb

class GeofencePermissionsRevokeWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams), KoinComponent, Loggable {
    private val workerName: String = GeofencePermissionsRevokeWorker::class.java.simpleName

    override val domain: Domain = Domain.DATASOURCES
    override val fileName: String = workerName

    override suspend fun doWork(): Result = coroutineScope {
        //Check if user is signedIn
        val signedInUser = UserManager.getSignedInUser() ?: return@coroutineScope Result.failure()
        // A signed-in user whose n2() is null also ends the work with failure, which WorkManager
        // does not retry.
        val userId = signedInUser.n2() ?: return@coroutineScope Result.failure()
        val userScope = UserManager.getUserScope()
        val geoFenceService: GeofenceService = userScope.get { parametersOf(userId) }

        if (KnownPermissions.isBackgroundLocationPermitted(applicationContext)) {
            Result.success()
        } else {
            return@coroutineScope try {
                geoFenceService.removeAllFences()
                Result.success()
            } catch (exception: Exception) {
                lnb.a.e(this@GeofencePermissionsRevokeWorker, "Error while disabling all geofences because of missing background location permission.", exception)
                // Retry, unlike failure, makes WorkManager run the job again after the exponential
                // backoff set in enqueue.
                Result.retry()
            }
        }

    }

    companion object Scheduler: Loggable {
        override val domain: Domain = Domain.DATASOURCES
        override val fileName: String = "GeofenceRevokeWorker"

        /**
         * Each call enqueues a separate request, because plain enqueue is used rather than unique
         * work. A delayInSeconds of 0 lets the job start as soon as a network connection is
         * available.
         */
        fun enqueue(context: Context, delayInSeconds: Long = 0L) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val request = OneTimeWorkRequestBuilder<GeofencePermissionsRevokeWorker>()
                .setInitialDelay(
                    delayInSeconds,
                    TimeUnit.SECONDS
                )
                .setConstraints(constraints)
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    10,
                    TimeUnit.SECONDS
                )
                .addTag(GeofencePermissionsRevokeWorker::class.java.simpleName)
                .build()

            WorkManager.getInstance(context.applicationContext)
                .enqueue(request)

            lnb.a.d(this, "GeofenceRevokeWorker enqueued")
        }
    }
}
