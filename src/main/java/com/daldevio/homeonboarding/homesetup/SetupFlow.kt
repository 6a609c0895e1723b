/*
 * Describes which setup journey runs for which diffuser model, as a sealed Parcelable hierarchy.
 * Every variant except Onboarding carries a device id, and AutoOnboarding also carries a BLE MAC
 * address plus firmware and hardware versions.
 */
package com.daldevio.homeonboarding.homesetup

import android.os.Parcelable
import com.daldevio.base.entities.DiffuserVersion
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import unnamed.DiffuserModel

// The base keeps the device type it was created with; subclasses hold their own mutable copy.
sealed class SetupFlow(private var baseDeviceType: DiffuserModel): Parcelable {

    /**
     * The mappings in SetupFlowKt read this value, so reassigning it changes their results.
     */
    abstract var deviceType: DiffuserModel

    @Parcelize
    data class Onboarding(override var deviceType: DiffuserModel): SetupFlow(deviceType)

    @Parcelize
    data class ChangeWifi(val deviceId: String, override var deviceType: DiffuserModel): SetupFlow(deviceType)

    @Parcelize
    data class DiffuserReset(
        val deviceId: String,
        override var deviceType: DiffuserModel,
        private var _isFactoryReset: Boolean = false
    ): SetupFlow(deviceType) {
        // Value given at construction; markFactoryReset() does not change it
        @IgnoredOnParcel
        val isInitialFactoryReset = _isFactoryReset
         /**
          * Only _isFactoryReset is parceled, and isInitialFactoryReset is recomputed from it on
          * restore. So a reset created false, then marked, parceled and restored, reads true.
          */
         fun markFactoryReset() {
            _isFactoryReset = true
        }
    }



    @Parcelize
    data class AutoOnboarding(
        override var deviceType: DiffuserModel,
        val deviceBleMacAddress: String,
        val deviceId: String,
        val fw: DiffuserVersion,
        val hw: DiffuserVersion
    ): SetupFlow(deviceType)

}
