/*
 * Models the alternative home-setup paths for a diffuser as a sealed hierarchy. Each case carries
 * the data its path needs, and all cases share a deviceType. Onboarding, ChangeWifi and
 * DiffuserReset hand-write writeToParcel and a CREATOR whose reads mirror the writes field for
 * field. AutoOnboarding and OnboardingV2025 leave that to @Parcelize. HomeSetupArgs holds the base
 * type, and the concrete case is recovered on reading from the class name that writeParcelable
 * stores.
 */
package com.daldevio.homeonboarding.homesetup

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.utility.DiffuserModel
import kotlinx.parcelize.Parcelize

/**
 * Every case overrides deviceType as its own constructor property, so reads and writes through a
 * HomeSetupFlow reference reach the subclass's field.
 */
sealed class HomeSetupFlow(open var deviceType: DiffuserModel): Parcelable {
    data class Onboarding(
        override var deviceType: DiffuserModel
    ): HomeSetupFlow(deviceType) {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Only deviceType is written, so the parcel holds a single nested Parcelable.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(deviceType, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Onboarding> = object : Parcelable.Creator<Onboarding> {
                // Throws at !! if the stored model reads back as null.
                override fun createFromParcel(source: Parcel): Onboarding {
                    return Onboarding(
                        source.readParcelable(Onboarding::class.java.classLoader)!!
                    );
                }

                override fun newArray(size: Int): Array<Onboarding?> {
                    return arrayOfNulls(size);
                }
            }
        }
    }
    data class ChangeWifi(
        val deviceId: String,
        override var deviceType: DiffuserModel
    ): HomeSetupFlow(deviceType) {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * deviceId goes first, then deviceType, and createFromParcel must read them in that same
         * order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(deviceId)
            dest.writeParcelable(deviceType, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ChangeWifi> = object : Parcelable.Creator<ChangeWifi> {
                override fun createFromParcel(source: Parcel): ChangeWifi {
                    return ChangeWifi(
                        source.readString()!!,
                        source.readParcelable(ChangeWifi::class.java.classLoader)!!
                    );
                }

                override fun newArray(size: Int): Array<ChangeWifi?> {
                    return arrayOfNulls(size);
                }
            }
        }
    }

    /**
     * _isFactoryReset defaults to false, and after construction only markFactoryReset changes it,
     * setting it to true. Being private, it is visible outside only through factoryReset.
     */
    data class DiffuserReset(
        val deviceId: String,
        override var deviceType: DiffuserModel,
        private var _isFactoryReset: Boolean = false
    ): HomeSetupFlow(deviceType) {
        // Reflects the current value, including a change made by markFactoryReset()
        val factoryReset: Boolean get() = _isFactoryReset

        /**
         * This is a one-way switch: nothing here sets the flag back to false. Because the flag is
         * a mutable field, the change reaches the parcel only if it is made before writeToParcel
         * runs.
         */
        fun markFactoryReset() {
            _isFactoryReset = true
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The Boolean is written as an Int, 1 for true and 0 for false. createFromParcel treats
         * any non-zero value as true. For example, after markFactoryReset the value 1 is written,
         * and the restored copy reports factoryReset == true.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(deviceId)
            dest.writeParcelable(deviceType, flags)
            dest.writeInt(if(_isFactoryReset) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<DiffuserReset> = object : Parcelable.Creator<DiffuserReset> {
                // Reads deviceId, then deviceType, then the int flag, matching the order in
                // writeToParcel. A null string or model throws at !!.
                override fun createFromParcel(source: Parcel): DiffuserReset {
                    return DiffuserReset(
                        source.readString()!!,
                        source.readParcelable(DiffuserReset::class.java.classLoader)!!,
                        source.readInt() != 0,
                    );
                }

                override fun newArray(size: Int): Array<DiffuserReset?> {
                    return arrayOfNulls(size);
                }
            }
        }
    }

    /**
     * Set-up of a diffuser found by auto-detection: its BLE address is known before pairing.
     */
    @Parcelize
    data class AutoOnboarding(
        override var deviceType: DiffuserModel,
        val deviceBleMacAddress: String,
        val deviceId: String,
        val fw: DiffuserVersion,
        val hw: DiffuserVersion
    ): HomeSetupFlow(deviceType)

    /**
     * The same as AutoOnboarding, for the refreshed (2025) onboarding screens.
     */
    @Parcelize
    data class OnboardingV2025(
        override var deviceType: DiffuserModel,
        val deviceBleMacAddress: String,
        val deviceId: String,
        val fw: DiffuserVersion,
        val hw: DiffuserVersion
    ): HomeSetupFlow(deviceType)
}
