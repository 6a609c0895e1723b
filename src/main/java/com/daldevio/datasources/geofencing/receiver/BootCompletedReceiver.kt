/*
 * Listens for device boot broadcasts and hands geofence setup to GeofenceSetupWorker through its
 * enqueue call, doing no other work inside the receiver.
 */
package com.daldevio.datasources.geofencing.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.i
import com.daldevio.datasources.geofencing.service.GeofenceSetupWorker
import timber.log.Timber

class BootCompletedReceiver : BroadcastReceiver(), Loggable {
  override val domain = Domain.DATASOURCES
  override val fileName = "BootCompletedReceiver"

  override fun onReceive(context: Context, intent: Intent) {
    // Both the standard boot action and the quick-boot power-on action are accepted. Any other
    // action reaching this receiver is ignored.
    if (intent.action == Intent.ACTION_BOOT_COMPLETED
      || intent.action == "android.intent.action.QUICKBOOT_POWERON"
    ) {
      Timber.i(this, "System Boot event received. Starting GeofenceSetupWorker.")
      GeofenceSetupWorker.enqueue(context)
    }
  }
}
