/*
 * Reads the first manufacturer-specific entry of a BLE scan record and derives an onboarding flag,
 * a version byte and a device type from its payload. Payloads longer than nine bytes are read from
 * index 9 onward and shorter ones from index 0, so every derived value uses the same base offset.
 * The onboarding flag and the no-data case are fixed once in init. The version and device type are
 * recomputed on each read.
 */
package com.daldevio.bleapi.base

import android.bluetooth.le.ScanRecord
import com.daldevio.bleapi.base.entities.BLEDeviceType

data class BLEScannerManufacturerDataDecoder(
    val scanRecord: ScanRecord
) {
    private val manufacturerSpecificData = scanRecord.manufacturerSpecificData
    private val manufacturerSpecificDataSize: Int = manufacturerSpecificData.size()
    /**
     * Only the first key is used; with no entries the key is -1, whose lookup yields null and so
     * an empty payload.
     */
    private val manufacturerSpecificDataKey: Int =
        if (manufacturerSpecificDataSize > 0) manufacturerSpecificData.keyAt(0) else -1
    private val manufacturerSpecificDataKeyObj: ByteArray =
        manufacturerSpecificData.get(manufacturerSpecificDataKey) ?: ByteArray(0)
    /**
     * Bytes convert as signed, so values of 0x80 and above become negative and match no device
     * case below; a missing byte gives 0.
     */
    private val manufacturerSpecificAdvertisementDataValue: Int =
        if (manufacturerSpecificDataKeyObj.size > 9) manufacturerSpecificDataKeyObj.drop(9)[0].toInt()
        else manufacturerSpecificDataKeyObj.getOrNull(0)?.toInt() ?: 0
    var isOnboarded: Boolean = false
        private set
    var noDiffusersFound: Boolean = false
        private set

    var diffuserVersion: Int? = null
        get() = if (manufacturerSpecificDataKeyObj.size > 9) manufacturerSpecificDataKeyObj.drop(9).getOrNull(2)?.toInt() else manufacturerSpecificDataKeyObj.getOrNull(2)?.toInt()
        private set

    var getBLEDeviceType: BLEDeviceType = BLEDeviceType.NONE
        get() {
            return when (manufacturerSpecificAdvertisementDataValue) {
                0x1a -> {
                    BLEDeviceType.CAR_V1
                }

                0x1c -> {
                    when (diffuserVersion) {
                        0x1b -> {
                            BLEDeviceType.CAR_PRO
                        }

                        else -> {
                            BLEDeviceType.CAR_V1
                        }
                    }
                }

                0x1c, 0x4f -> {
                    when (diffuserVersion) {
                        0x1b -> {
                            BLEDeviceType.CAR_PRO
                        }

                        else -> {
                            BLEDeviceType.NONE
                        }
                    }
                }

                else -> {
                    BLEDeviceType.NONE
                }
            }
        }
        private set

    init {
        isOnboarded = manufacturerSpecificDataSize >= 1 && isOnboarded(manufacturerSpecificDataKeyObj)
        // True both when the record carries no manufacturer data and when the device reports
        // itself onboarded.
        noDiffusersFound = manufacturerSpecificDataSize == 0 || isOnboarded
        getBLEDeviceType = BLEDeviceType.NONE
    }

    private fun get8BitsOfByte(byte: Byte): String {
        return byte
            .toUByte()
            .toUInt()
            .toString(2)
            .padStart(8, '0')
    }

    private fun getBitsSubstring(byte: Byte, start: Int, end: Int): String {
        // Indices count from the most significant bit, so index 7 is the lowest bit: byte 0x05
        // renders as 00000101 and substring 7..7 is 1.
        return get8BitsOfByte(byte).substring(start..end)
    }

    // The onboarded flag is the lowest bit of the second payload byte
    private fun isOnboarded(manufacturerSpecificData: ByteArray): Boolean {
        if (manufacturerSpecificData.isEmpty() || manufacturerSpecificData.size < 2) return false
        val flagByte = (if (manufacturerSpecificData.size > 9) manufacturerSpecificData.drop(9).getOrNull(1)
        else manufacturerSpecificData.getOrNull(1)) ?: return false
        return getBitsSubstring(
            byte = flagByte,
            start = 7,
            end = 7
        ) == "1"
    }
}
