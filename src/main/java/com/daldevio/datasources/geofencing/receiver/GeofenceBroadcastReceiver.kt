/*
 * Receives geofence transition broadcasts and forwards the whole intent to GeofenceEventWorker, so
 * the event is handled in background work rather than in onReceive. Broadcasts with any other
 * action are dropped without logging.
 */
package com.daldevio.datasources.geofencing.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.i
import com.daldevio.datasources.geofencing.service.GeofenceEventWorker
import timber.log.Timber

class GeofenceBroadcastReceiver : BroadcastReceiver(), Loggable {
  override val domain = Domain.DATASOURCES
  override val fileName = "GeofenceBroadcastReceiver"

  override fun onReceive(context: Context, intent: Intent) {
    if (intent.action == ACTION_GEOFENCE_EVENT) {
      Timber.i(this, "Received geofencing transition event. Starting GeofenceEventWorker")
      GeofenceEventWorker.enqueue(context, intent)
    }
  }

  companion object {
    /**
     * onReceive compares the incoming action with this exact string, so any broadcast meant for
     * this receiver must carry it verbatim or it is skipped.
     */
    const val ACTION_GEOFENCE_EVENT =
      "com.daldevio.device_common.receiver.GeofenceBroadcastReceiver.ACTION_GEOFENCE_EVENT"
  }
}
