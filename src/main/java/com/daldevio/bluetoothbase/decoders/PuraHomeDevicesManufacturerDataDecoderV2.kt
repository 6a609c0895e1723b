/*
 * Decodes type, firmware version, model, random bytes and onboarding state from a home-device
 * advertisement whose fields sit at fixed offsets in the first manufacturer entry. The init block
 * copies that entry, or an empty array, once. Each property re-reads it on every access, and
 * diffuserModel combines deviceType with deviceVersion.
 */
package com.daldevio.bluetoothbase.decoders

import com.daldevio.base.utility.DiffuserModel
import com.daldevio.bluetoothbase.FirmwareConstants
import com.daldevio.bluetoothbase.entity.ManufacturerDeviceType
import com.daldevio.bluetoothbase.scanRecords.ScanRecordWrapper
import unnamed.ByteBits

class PuraHomeDevicesManufacturerDataDecoderV2(
    scanRecord: ScanRecordWrapper
) : ManufacturerDataDecoder {
    private val manufacturerSpecificData: ByteArray
    private val manufacturerId: Int
    override val deviceType: ManufacturerDeviceType
        get() {
            // Payloads of six bytes or fewer are unknown, even though byte 1 would exist;
            // otherwise bits 4..6 of byte 1 map to a type.
            if (manufacturerSpecificData.isEmpty() || manufacturerSpecificData.size <= 6) {
                return ManufacturerDeviceType.UNKNOWN
            }

            return ByteBits.slice(
                manufacturerSpecificData[1],
                4,
                6
            )
                .let { ManufacturerDeviceType.fromBits(it) }
        }
    override val deviceVersion: Int?
        get() {
            return if (manufacturerSpecificData.size < 3) {
                null
            } else manufacturerSpecificData[2].takeIf { it > 0 }?.toInt()
        }
    override val diffuserModel: DiffuserModel
        get() {
            val version = deviceVersion
            return when (deviceType) {
                ManufacturerDeviceType.CAR -> {
                    // A missing version counts as not car-pro, so it selects PURA_CAR.
                    if (version == null || version != FirmwareConstants.CAR_PRO_DIFFUSER_VERSION) {
                        DiffuserModel.PURA_CAR
                    } else {
                        DiffuserModel.PURA_CAR_PRO
                    }
                }

                ManufacturerDeviceType.WALL -> {
                    // For example, version 3 or null gives PURA_3, 35 gives PURA_5, and 10 gives
                    // PURA_4.
                    if (version == null || version < 4) {
                        DiffuserModel.PURA_3
                    } else {
                        if (version == FirmwareConstants.PURA_5_DIFFUSER_VERSION) {
                            DiffuserModel.PURA_5
                        } else {
                            DiffuserModel.PURA_4
                        }
                    }
                }

                ManufacturerDeviceType.MINI -> DiffuserModel.PURA_MINI
                ManufacturerDeviceType.PLUS -> DiffuserModel.PURA_PLUS
                else -> {
                    // Unknown or unmapped types default to PURA_3 rather than UNKNOWN.
                    DiffuserModel.PURA_3
                }
            }
        }
    override val randomData: ByteArray?
        get() {
            // Four bytes at indices 3..6, present only when the payload has at least seven bytes.
            return if (manufacturerSpecificData.size > 6) {
                manufacturerSpecificData.copyOfRange(
                    3,
                    7
                )
            } else null
        }
    override val isNotOnboarded: Boolean
        get() = !isOnboarded
    override val isOnboarded: Boolean
        get() {
            if (manufacturerSpecificData.isEmpty() || manufacturerSpecificData.size < 2) {
                return false
            }
            // Shorter payloads were rejected above, so index 1 exists here.
            return ByteBits.slice(manufacturerSpecificData[1], 7, 7) == "1"
        }

    init {
        manufacturerId = if (scanRecord.manufacturerSpecificData.size() > 0) {
            scanRecord.manufacturerSpecificData.keyAt(0)
        } else -1
        // With no entries the key is -1, the lookup returns null and the decoder works on an empty
        // array.
        manufacturerSpecificData =
            scanRecord.manufacturerSpecificData.get(manufacturerId) ?: byteArrayOf()
    }
}
