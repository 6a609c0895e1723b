/*
 * Holds the device details and label for one device configuration. Both are set after construction
 * through non-null properties backed by nullable fields, and both are parcelled in the order
 * details, then label.
 */
package com.daldevio.homeonboarding.regularsetup.deviceconfiguration

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.datasources.entity.DeviceDetailsEntity

class BleDeviceConfigEntity : Parcelable {

    private var _deviceDetails: DeviceDetailsEntity? = null

    private var _deviceLabel: String? = null

    // Reading a value before it was set throws
    var deviceDetails: DeviceDetailsEntity
        get() = _deviceDetails!!
        set(value) {
            _deviceDetails = value
        }

    var deviceLabel: String
        get() = _deviceLabel!!
        set(value) {
            _deviceLabel = value
        }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        // Writing the backing fields directly lets an entity with unset values still be parcelled,
        // with null preserved for each unset value.
        writeParcelable(_deviceDetails, flags)
        writeString(_deviceLabel)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<BleDeviceConfigEntity> {

        override fun createFromParcel(source: Parcel): BleDeviceConfigEntity {
            val entity = BleDeviceConfigEntity()
            // With as?, a parcelable of another type becomes null instead of throwing, so the
            // failure appears only when deviceDetails is read.
            entity._deviceDetails = source.readParcelable<Parcelable>(
                DeviceDetailsEntity::class.java.classLoader
            ) as? DeviceDetailsEntity
            entity._deviceLabel = source.readString()
            return entity
        }

        override fun newArray(size: Int) = arrayOfNulls<BleDeviceConfigEntity?>(size)
    }
}
