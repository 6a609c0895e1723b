/*
 * Defines a WorkManager job that checks whether background location is still permitted and, if it
 * is not, disables geofencing through the GeofencingRepository taken from the user scope. With no
 * signed-in user, it instead removes all user geofences through the GeofencingManager from the
 * global Koin container. enqueue in the companion builds the one-time request that leads to
 * doWork. A failure while disabling asks WorkManager to retry with exponential backoff.
 */
package com.daldevio.datasources.geofencing.service

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.setUserEmail
import com.daldevio.base.logging.w
import com.daldevio.base.utility.KnownPermissions
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UserManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import timber.log.Timber
import unnamed.GeofencingManager
import unnamed.GeofencingRepository

/**
 * Disables all geofences of the signed-in user when the background location permission is
 * missing. If no user is signed in, all geofences are removed.
 */
class GeofencePermissionsRevokeWorker(appContext: Context, workerParams: WorkerParameters) :
  CoroutineWorker(appContext, workerParams), KoinComponent, Loggable {

  override val domain = Domain.DATASOURCES
  override val fileName = "GeofencePermissionsRevokeWorker"

  /**
   * All work runs on LocalDispatchers.IO. Each branch yields its Result as the value of
   * withContext, which is why the early return must use the withContext label.
   */
  override suspend fun doWork(): Result = withContext(LocalDispatchers.IO) {
    Timber.i(this@GeofencePermissionsRevokeWorker, "Permission revoke started")

    val currentUser = UserManager.getSignedInUser()

    if (currentUser == null) {
      // The user logged out, so remove all geofences and return success immediately.
      Timber.w(this@GeofencePermissionsRevokeWorker, "User not signed in. Removing all geofences.")
      // The manager is resolved from the global Koin container because no user scope is available
      // here. It is given the same pending intent used for geofence events.
      get<GeofencingManager>().apply {
        removeAllUserGeofences(getGeofenceEventPendingIntent())
      }
      return@withContext Result.success()
    }

    // The email is attached to Timber logging only when it is present; a null email leaves it
    // unset.
    val userEmail = UserManager.getUserEmail(currentUser)
    userEmail?.let { Timber.setUserEmail(it) }
    val uid = currentUser.uid
    // The repository comes from the scope returned by UserManager.getUserScope rather than from
    // the global container.
    val koin = UserManager.getUserScope()
    val geofencingRepo = koin.get<GeofencingRepository>()

    // When the permission is granted there is nothing to do, so the else branch returns success
    // without touching geofences.
    if (!KnownPermissions.isBackgroundLocationPermitted(applicationContext)) {
      try {
        geofencingRepo.disableGeofencing()
        Timber.i(this@GeofencePermissionsRevokeWorker, "All geofences for user $uid were disabled because" +
            " of missing background location permission.")
        Result.success()
      } catch (exception: Exception) {
        Timber.e(this@GeofencePermissionsRevokeWorker, "Error while disabling all geofences for user $uid because" +
            " of missing background location permission.", exception)
        // A retry reruns doWork after the backoff set in enqueue: under the exponential policy
        // that is about 10, then 20, then 40 seconds.
        Result.retry()
      }
    } else {
      Timber.i(this@GeofencePermissionsRevokeWorker, "Background location permission for user $uid granted")
      Result.success()
    }
  }

  companion object : Loggable {
    override val domain = Domain.DATASOURCES
    override val fileName = "GeofencePermissionsRevokeWorker"

    /**
     * initialDelayInSeconds defaults to 0, so the request is eligible at once, but it still waits
     * for a connected network before it runs.
     */
    fun enqueue(context: Context, initialDelayInSeconds: Long = 0) {
      val constraints =
        Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
      // The tag is the class's simple name, so every request built here carries the same tag.
      val tag = GeofencePermissionsRevokeWorker::class.java.simpleName

      val workRequest =
        OneTimeWorkRequestBuilder<GeofencePermissionsRevokeWorker>()
          .setInitialDelay(initialDelayInSeconds, TimeUnit.SECONDS)
          .setConstraints(constraints)
          .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.SECONDS)
          .addTag(tag)
          .build()

      // Plain enqueue rather than unique work, so each call adds a separate request.
      WorkManager.getInstance(context.applicationContext).enqueue(workRequest)
      Timber.d(this, "GeofencePermissionsRevokeWorker enqueued")
    }
  }
}
