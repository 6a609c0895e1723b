/*
 * Loads a device id and a DeviceDetailsEntity from the argument Bundle into properties that only
 * this class can set. Both are lateinit, so if handleArguments gets a null Bundle they stay unset
 * and reading either one throws.
 */
package com.daldevio.devicesetup.viewmodel

import android.app.Application
import android.os.Build
import android.os.Bundle
import androidx.compose.runtime.internal.StabilityInferred
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.DeviceDetailsEntity
import org.koin.android.annotation.KoinViewModel

@KoinViewModel
@StabilityInferred(parameters = 0)
class DeviceDetailsDialogViewModel(application: Application) : BaseViewModel(application) {
    lateinit var deviceId: String
        private set

    lateinit var deviceDetailsEntity: DeviceDetailsEntity
        private set

    @Suppress("DEPRECATION")
    override fun handleArguments(arguments: Bundle?) {
        arguments?.let {
            // A missing id makes the !! throw a NullPointerException.
            deviceId = it.getString("com.daldevio.android.extra.device_id")!!

            // The entity's key is its class simple name, so callers must store it under that key.
            val cls = DeviceDetailsEntity::class.java
            // API 33 and later use the typed lookup; older versions cast the untyped result, hence
            // the suppression.
            deviceDetailsEntity = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable(cls.simpleName, DeviceDetailsEntity::class.java)!!
            } else {
                it.getParcelable(cls.simpleName) as? DeviceDetailsEntity
            }!!
        }
    }
}
