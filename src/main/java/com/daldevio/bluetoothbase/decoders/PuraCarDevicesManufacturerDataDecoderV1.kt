/*
 * Decodes onboarding state from a car device's scan record, reporting a fixed car type and model
 * with no version or random data. The constructor reads the first manufacturer-specific entry
 * once. isOnboarded checks the bit 7..7 slice of that entry's second byte, and isNotOnboarded is
 * its negation.
 */
package com.daldevio.bluetoothbase.decoders

import com.daldevio.base.utility.DiffuserModel
import com.daldevio.bluetoothbase.entity.ManufacturerDeviceType
import com.daldevio.bluetoothbase.scanRecords.ScanRecordWrapper
import unnamed.ByteBits

class PuraCarDevicesManufacturerDataDecoderV1(
    scanRecord: ScanRecordWrapper
) : ManufacturerDataDecoder {
    private val manufacturerSpecificData = scanRecord.manufacturerSpecificData
    private val manufacturerSpecificDataSize = manufacturerSpecificData.size()
    /**
     * keyAt(0) runs at construction, so a record needs at least one manufacturer entry; the
     * factory only reaches this decoder after finding a non-empty first entry.
     */
    private val manufacturerSpecificDataKey = manufacturerSpecificData.keyAt(0)
    private val puraManufacturerSpecificData: ByteArray = manufacturerSpecificData.get(manufacturerSpecificDataKey)
    override val deviceType: ManufacturerDeviceType
        get() = ManufacturerDeviceType.CAR
    override val deviceVersion: Int?
        get() = null
    override val diffuserModel: DiffuserModel
        get() = DiffuserModel.PURA_CAR
    override val randomData: ByteArray?
        get() = null

    override val isNotOnboarded: Boolean
        get() = !isOnboarded

    override val isOnboarded: Boolean
        get() {
            if (manufacturerSpecificDataSize < 1) {
                return false
            }

            // Anything shorter than two bytes has no index 1, so it counts as not onboarded.
            return if (puraManufacturerSpecificData.size == 0 || puraManufacturerSpecificData.size < 2) {
                false
            } else ByteBits.slice(puraManufacturerSpecificData[1], 7, 7) == "1"
        }

}
