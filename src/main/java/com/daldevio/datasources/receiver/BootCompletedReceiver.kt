package com.daldevio.datasources.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.daldevio.base.utility.Domain
import com.daldevio.base.utility.Loggable
import com.daldevio.base.utility.i
import com.daldevio.datasources.service.GeofenceSetupWorker
import timber.log.Timber

/**
 * BootCompletedReceiver
 *
 * Reacts to the device being powered on, either by a standard boot or by QUICKBOOT,
 * and does the minimum possible here: it only hands off geofence setup to
 * [GeofenceSetupWorker].
 */
@Suppress("unused")
class BootCompletedReceiver : BroadcastReceiver(), Loggable {
    override val domain: Domain = Domain.DATASOURCES
    override val fileName: String = "BootCompletedReceiver"

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action is ignored. The quick-boot action has no constant in Intent, so it is
        // matched by its literal string.
        if (intent.action == Intent.ACTION_BOOT_COMPLETED || intent.action == "android.intent.action.QUICKBOOT_POWERON") {
            Timber.i(this, "Boot event received")
            // This only enqueues. Setup runs in the worker, outside this short-lived callback.
            GeofenceSetupWorker.enqueue(context)
        }
    }
}
