/*
 * Decodes older-format advertisements in which onboarding state is carried in the manufacturer ID
 * itself rather than in the payload. Every property reads the wrapper's manufacturer entries
 * afresh on each access and uses only the first entry. It reports the wall type and PURA_3 model
 * when that entry holds at least three bytes, and never a version. The factory also returns it
 * whenever a record lacks a service UUID or manufacturer data, or matches no other case.
 */
package com.daldevio.bluetoothbase.decoders

import com.daldevio.base.utility.DiffuserModel
import com.daldevio.bluetoothbase.entity.ManufacturerDeviceType
import com.daldevio.bluetoothbase.scanRecords.ScanRecordWrapper

class PuraWallManufacturerDataDecoderV1(
    private val scanRecord: ScanRecordWrapper
) : ManufacturerDataDecoder {
    override val deviceType: ManufacturerDeviceType
        get() {
            val manufacturerSpecificData = scanRecord.manufacturerSpecificData
            if (manufacturerSpecificData.size() == 0) {
                return ManufacturerDeviceType.UNKNOWN
            }
            val data = manufacturerSpecificData.valueAt(
                0
            ) ?: return ManufacturerDeviceType.UNKNOWN
            // Payload contents are not inspected; length alone decides the type.
            return if (data.size >= 3) {
                ManufacturerDeviceType.WALL
            } else {
                ManufacturerDeviceType.UNKNOWN
            }
        }
    override val deviceVersion: Int?
        get() = null
    override val diffuserModel: DiffuserModel
        get() = if (deviceType == ManufacturerDeviceType.WALL) {
            DiffuserModel.PURA_3
        } else {
            DiffuserModel.UNKNOWN
        }
    override val randomData: ByteArray?
        get() {
            val manufacturerSpecificData = scanRecord.manufacturerSpecificData
            return if (manufacturerSpecificData.size() == 0) {
                null
            } else {
                // The result is four bytes: the high byte of the manufacturer ID followed by
                // payload bytes 0..2; e.g. ID 0x1234 with payload [a, b, c, d] gives [0x12, a, b,
                // c].
                val manufacturerId = manufacturerSpecificData.keyAt(0)
                manufacturerSpecificData.valueAt(
                    0
                )?.takeIf { it.size >= 3 }?.let {
                    ByteArray(4).apply {
                        indices.forEach { index ->
                            this[index] = if (index == 0) {
                                (manufacturerId shr 8).toByte()
                            } else it[index - 1]
                        }
                    }
                }
            }
        }

    /**
     * In this case, start at Bit 0 or Least Significant Bit in the manufacturer ID to decipher onboarding status
     */
    override val isNotOnboarded: Boolean
        get() {
            val manufacturerSpecificData = scanRecord.manufacturerSpecificData
            // A record with no entries reads as not onboarded; otherwise an even ID is not
            // onboarded, so 0x0A00 is not onboarded and 0x0A01 is.
            return manufacturerSpecificData.size() == 0 || (manufacturerSpecificData.size() >= 1) && (manufacturerSpecificData.keyAt(
                0
            ) and 0x01) == 0
        }
    override val isOnboarded: Boolean
        get() = !isNotOnboarded
}
