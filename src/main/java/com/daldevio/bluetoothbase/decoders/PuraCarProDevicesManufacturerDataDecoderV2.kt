/*
 * Decodes type, firmware version, model, random bytes and onboarding state from a newer car
 * advertisement. The init block takes the first manufacturer entry, or an empty array, once, and
 * each property re-reads it on every access. Type, version and onboarding read bytes located
 * through getCarryingByte. randomData slices the raw array, and diffuserModel combines deviceType
 * with deviceVersion.
 */
package com.daldevio.bluetoothbase.decoders

import com.daldevio.base.utility.DiffuserModel
import com.daldevio.bluetoothbase.FirmwareConstants
import com.daldevio.bluetoothbase.entity.ManufacturerDeviceType
import com.daldevio.bluetoothbase.scanRecords.ScanRecordWrapper
import unnamed.ByteBits

class PuraCarProDevicesManufacturerDataDecoderV2(
    scanRecord: ScanRecordWrapper
) : ManufacturerDataDecoder {
    private val manufacturerSpecificData: ByteArray
    private val manufacturerId: Int
    /**
     * Payloads longer than nine bytes carry their fields after a nine-byte prefix, matching the
     * factory's version-byte lookup; e.g. in a 12-byte payload index 1 is raw byte 10.
     */
    private fun getCarryingByte(carryingByteIndex: Int): Byte {
        return if (manufacturerSpecificData.size > 9) {
            manufacturerSpecificData.drop(9)[carryingByteIndex]
        } else {
            manufacturerSpecificData[carryingByteIndex]
        }
    }

    override val deviceType: ManufacturerDeviceType
        get() {
            // Payloads of six bytes or fewer are unknown; otherwise bits 4..6 of carrying byte 1
            // are mapped to a type.
            return if (manufacturerSpecificData.isEmpty() || manufacturerSpecificData.size <= 6) {
                ManufacturerDeviceType.UNKNOWN
            } else getCarryingByte(1).let {
                ByteBits.slice(
                    it,
                    4,
                    6
                )
            }
                .let {
                    ManufacturerDeviceType.fromBits(it)
                }
        }

    override val deviceVersion: Int?
        get() = if (manufacturerSpecificData.size < 3) {
            null
        } else getCarryingByte(2).toInt().takeIf { it > 0 }

    override val diffuserModel: DiffuserModel
        get() {
            val version = deviceVersion
            return when (deviceType) {
                // Only the exact car-pro firmware version selects PURA_CAR_PRO; a missing or
                // different version falls back to PURA_CAR.
                ManufacturerDeviceType.CAR -> if (version == null || version != FirmwareConstants.CAR_PRO_DIFFUSER_VERSION) DiffuserModel.PURA_CAR else DiffuserModel.PURA_CAR_PRO
                ManufacturerDeviceType.WALL -> if (version == null || version < 4) DiffuserModel.PURA_3 else DiffuserModel.PURA_4

                ManufacturerDeviceType.MINI -> DiffuserModel.PURA_MINI
                ManufacturerDeviceType.PLUS -> DiffuserModel.PURA_PLUS
                else -> {
                    DiffuserModel.PURA_3
                }
            }
        }

    override val randomData: ByteArray?
        get() {
            // Raw indices 3..6 without the prefix shift, so four bytes exist only once the payload
            // exceeds six bytes.
            return if (manufacturerSpecificData.size > 6) manufacturerSpecificData.copyOfRange(
                3,
                7
            ) else null
        }
    override val isNotOnboarded: Boolean
        get() = !isOnboarded
    override val isOnboarded: Boolean
        get() {
            if (manufacturerSpecificData.isEmpty() || manufacturerSpecificData.size < 2) {
                return false
            }
            val carryingByte = getCarryingByte(1)
            return ByteBits.slice(carryingByte, 7, 7) == "1"
        }

    init {
        manufacturerId = if (scanRecord.manufacturerSpecificData.size() > 0) {
            scanRecord.manufacturerSpecificData.keyAt(0)
        } else -1
        // With no entries the key is -1, the lookup returns null and every property works on an
        // empty array.
        manufacturerSpecificData = scanRecord.manufacturerSpecificData[manufacturerId] ?: byteArrayOf()
    }
}
