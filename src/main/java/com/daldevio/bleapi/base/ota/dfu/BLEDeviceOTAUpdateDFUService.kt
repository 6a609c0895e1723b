/*
 * DFU service that the manager starts; it passes lifecycle calls to the base class and names
 * MainActivity as the notification target.
 */
package com.daldevio.bleapi.base.ota.dfu

import android.app.Activity
import com.daldevio.android.core.MainActivity
import no.nordicsemi.android.dfu.DfuBaseService

class BLEDeviceOTAUpdateDFUService : DfuBaseService() {

    @Deprecated("")
    override fun onCreate() {
        super.onCreate()
    }

    @Deprecated("")
    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The library uses this activity class as the notification target.
     */
    override fun getNotificationTarget(): Class<out Activity?> {
        return MainActivity::class.java
    }
}
