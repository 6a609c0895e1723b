/*
 * Records an analytics event when the app's task is removed from the recents list, using an
 * analytics repository resolved through Koin, and then stops the service.
 */
package com.daldevio.android.utility

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.daldevio.base.analytics.AppClosed
import com.daldevio.base.analytics.AnalyticsRepository as AnalyticsViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ApplicationStoppedDetectionService : Service(), KoinComponent {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onTaskRemoved(rootIntent: Intent?) {
        val analyticsViewModel: AnalyticsViewModel by inject()
        analyticsViewModel.logEvent(AppClosed())
        stopSelf()
    }

    /**
     * START_NOT_STICKY keeps the system from recreating this service after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int =
        START_NOT_STICKY
}
