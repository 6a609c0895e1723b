/*
 * Filters incoming broadcasts down to the geofence action and passes each matching intent to
 * GeofenceEventWorker, so onReceive itself does no geofence work.
 */
package com.daldevio.datasources.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.daldevio.base.utility.Domain
import com.daldevio.base.utility.Loggable
import com.daldevio.base.utility.i
import com.daldevio.datasources.service.GeofenceEventWorker
import timber.log.Timber

/**
 * GeofenceBroadcastReceiver
 *
 * Receives geofence transition events and hands each one, with its intent,
 * to [GeofenceEventWorker].
 */
class GeofenceBroadcastReceiver : BroadcastReceiver(), Loggable {
    override val domain: Domain = Domain.DATASOURCES
    override val fileName: String = "GeofenceBroadcastReceiver"

    companion object {
        /**
         * A sending intent must carry exactly this action string, or onReceive ignores the
         * broadcast.
         */
        const val ACTION_GEOFENCE_EVENT =
            "com.daldevio.device_common.receiver.GeofenceBroadcastReceiver.ACTION_GEOFENCE_EVENT"
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action, including a null one, falls through with nothing logged or enqueued.
        if (ACTION_GEOFENCE_EVENT == intent.action) {
            Timber.i(this, "Received geofencing transition event")
            // The whole intent is passed on, so the worker receives whatever extras it carries.
            GeofenceEventWorker.enqueue(context, intent)
        }
    }
}
