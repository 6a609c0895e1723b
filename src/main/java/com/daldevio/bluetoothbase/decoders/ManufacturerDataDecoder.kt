package com.daldevio.bluetoothbase.decoders

import com.daldevio.base.utility.DiffuserModel
import com.daldevio.bluetoothbase.entity.ManufacturerDeviceType

/**
 * There is one decoder per advertising format. In every implementation here, isOnboarded and
 * isNotOnboarded are exact opposites.
 */
interface ManufacturerDataDecoder {
    val deviceType: ManufacturerDeviceType
    /**
     * This is null when the format carries no version, or when the version byte is zero or
     * negative.
     */
    val deviceVersion: Int?
    val diffuserModel: DiffuserModel

    /**
     * Returns random data collected from the scan record manufacturer specific data bytes
     */
    val randomData: ByteArray?

    /**
     * Returns whether or not the device has not been onboarded
     */
    val isNotOnboarded: Boolean

    /**
     * Returns whether or not the device has been onboarded
     */
    val isOnboarded: Boolean
}
