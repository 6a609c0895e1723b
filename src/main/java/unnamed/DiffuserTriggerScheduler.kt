/*
 * Declares suspend operations that schedule one diffuser, a map of diffuser ids to locations or a
 * PendingIntent, plus an exposed PendingIntent and error reporting.
 */
package unnamed

import android.app.PendingIntent
import com.daldevio.datasources.entity.diffuser.DiffuserLocation

interface DiffuserTriggerScheduler {
  suspend fun scheduleDiffuser(diffuserId: String)

  suspend fun scheduleDiffusers(
    diffuserIdsAndLocation: Map<String, DiffuserLocation>,
    enableInitialTrigger: Boolean,
  )

  suspend fun scheduleIntent(pendingIntent: PendingIntent)

  val pendingIntent: PendingIntent

  fun reportError(
    throwable: Throwable,
    errorMessage: String,
  )
}
