/*
 * Bundles a notification Intent, notification progress texts, a Wi-Fi change flag and three
 * optional configuration values into one Parcelable. writeToParcel and CREATOR.createFromParcel
 * must handle the fields in the same order: intent, texts, flag, then access point, config entity
 * and step. Each optional value is preceded by an int marker, 0 for null and 1 for present.
 */
package com.daldevio.homeonboarding.regularsetup.api

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import com.daldevio.homeonboarding.common.WifiAccessPoint
import com.daldevio.homeonboarding.regularsetup.deviceconfiguration.BleDeviceConfigEntity
import com.daldevio.bluetoothapi.common.entity.BleDeviceConfigStepEnum
import unnamed.NotificationProgressTexts

/**
 * The constructor is internal, so only this module can build instances; the three nullable fields
 * default to null.
 */
class BleDeviceConfigServiceArgs internal constructor(
    val notificationIntent: Intent,
    val notificationProgressTexts: NotificationProgressTexts,
    val isChangingWifi: Boolean,
    val wifiAccessPoint: WifiAccessPoint? = null,
    val configEntity: BleDeviceConfigEntity? = null,
    val configStepEnum: BleDeviceConfigStepEnum? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeParcelable(notificationIntent, flags)
        writeSerializable(notificationProgressTexts)
        // Booleans are stored as 1 or 0, and the reader treats any non-zero int as true.
        writeInt(if (isChangingWifi) 1 else 0)
        // A null access point writes only the marker 0, so the reader skips
        // WifiAccessPoint.CREATOR entirely.
        if (wifiAccessPoint == null) {
            writeInt(0)
        } else {
            writeInt(1)
            // This is written inline rather than through writeParcelable, so no class name is
            // stored and the reader must call WifiAccessPoint.CREATOR itself.
            wifiAccessPoint.writeToParcel(out, flags)
        }
        if (configEntity == null) {
            writeInt(0)
        } else {
            writeInt(1)
            configEntity.writeToParcel(out, flags)
        }
        if (configStepEnum == null) {
            writeInt(0)
        } else {
            writeInt(1)
            // The enum is stored by name, so renaming a BleDeviceConfigStepEnum constant makes valueOf
            // throw when an older parcel is read.
            writeString(configStepEnum.name)
        }
        // This makes the with block, and so writeToParcel, evaluate to Unit as the override
        // requires.
        Unit
    }

    companion object CREATOR : Parcelable.Creator<BleDeviceConfigServiceArgs> {

        override fun createFromParcel(parcel: Parcel): BleDeviceConfigServiceArgs {
            // The intent is asserted non-null, so a parcel holding null here throws a
            // NullPointerException.
            val notificationIntent = parcel.readParcelable<Intent>(
                BleDeviceConfigServiceArgs::class.java.classLoader
            )!!
            // This cast throws a ClassCastException if the serialized object is of another type.
            val notificationProgressTexts = parcel.readSerializable() as NotificationProgressTexts
            val isChangingWifi = parcel.readInt() != 0
            // Each marker int is read in the same position it was written, before its value.
            val wifiAccessPoint = if (parcel.readInt() == 0)
                null else WifiAccessPoint.CREATOR.createFromParcel(parcel)
            val configEntity = if (parcel.readInt() == 0)
                null else BleDeviceConfigEntity.CREATOR.createFromParcel(parcel)
            val configStepEnum = if (parcel.readInt() == 0)
                null else BleDeviceConfigStepEnum.valueOf(parcel.readString()!!)

            return BleDeviceConfigServiceArgs(
                notificationIntent = notificationIntent,
                notificationProgressTexts = notificationProgressTexts,
                isChangingWifi = isChangingWifi,
                wifiAccessPoint = wifiAccessPoint,
                configEntity = configEntity,
                configStepEnum = configStepEnum,
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<BleDeviceConfigServiceArgs?>(size)
    }
}
