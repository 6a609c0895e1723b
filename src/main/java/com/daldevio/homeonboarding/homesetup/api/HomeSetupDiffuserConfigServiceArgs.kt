/*
 * Packs the inputs for a diffuser configuration service into one Parcelable so they can travel in
 * an Intent or Bundle. The inputs are a user id, hardware data, a Wi-Fi access point, a
 * change-Wi-Fi flag, a notification intent and progress texts. writeToParcel writes the fields in
 * a fixed sequence, and CREATOR.createFromParcel reads them back in that same sequence.
 */
package com.daldevio.homeonboarding.homesetup.api

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import com.daldevio.homeonboarding.common.WifiAccessPoint
import com.daldevio.homeonboarding.common.api.DeviceHardwareData
import unnamed.NotificationProgressTexts

data class HomeSetupDiffuserConfigServiceArgs(
    val userId: String,
    val hardwareData: DeviceHardwareData,
    val accessPoint: WifiAccessPoint,
    val isChangingWifi: Boolean,
    val notificationIntent: Intent,
    val notificationProgressTexts: NotificationProgressTexts,
): Parcelable {
    override fun describeContents() = 0

    /**
     * createFromParcel reads the values in exactly this order, so adding or reordering a field
     * requires the same change there.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(userId)
        hardwareData.writeToParcel(out, flags)
        accessPoint.writeToParcel(out, flags)
        // The Boolean is written as 1 for true and 0 for false; the reader treats any nonzero
        // value as true.
        out.writeInt(if (isChangingWifi) 1 else 0)
        out.writeParcelable(notificationIntent, flags)
        // This uses Java serialization instead of Parcelable, so NotificationProgressTexts must
        // implement Serializable.
        out.writeSerializable(notificationProgressTexts)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HomeSetupDiffuserConfigServiceArgs> = object : Parcelable.Creator<HomeSetupDiffuserConfigServiceArgs> {
            override fun createFromParcel(parcel: Parcel): HomeSetupDiffuserConfigServiceArgs {
                // The !! assertions and the cast throw if the parcel was not written by
                // writeToParcel above in the same field order.
                return HomeSetupDiffuserConfigServiceArgs(
                    userId = parcel.readString()!!,
                    hardwareData = DeviceHardwareData.CREATOR.createFromParcel(parcel),
                    accessPoint = WifiAccessPoint.CREATOR.createFromParcel(parcel),
                    isChangingWifi = parcel.readInt() != 0,
                    notificationIntent = parcel.readParcelable(HomeSetupDiffuserConfigServiceArgs::class.java.classLoader)!!,
                    notificationProgressTexts = parcel.readSerializable() as NotificationProgressTexts,
                )
            }

            override fun newArray(size: Int): Array<HomeSetupDiffuserConfigServiceArgs?> = arrayOfNulls(size)
        }
    }
}
