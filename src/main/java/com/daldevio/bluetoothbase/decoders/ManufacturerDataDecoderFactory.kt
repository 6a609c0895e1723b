package com.daldevio.bluetoothbase.decoders

import android.bluetooth.le.ScanRecord
import com.daldevio.bluetoothbase.scanRecords.AndroidScanRecordWrapper
import com.daldevio.bluetoothbase.scanRecords.RxAndroidScanRecordWrapper
import com.daldevio.bluetoothbase.scanRecords.ScanRecordWrapper
import unnamed.PuraServiceUuids
import java.util.UUID
import com.polidea.rxandroidble2.scan.ScanResult

object ManufacturerDataDecoderFactory {
    /**
     * Used with the BLUFI v2.0 scan advertising format.
     */
    private const val V3_PURA_CAR_ADVERTISING_DATA_FORMAT_VERSION_CODE = 0x4F

    /**
     * Used with the BLUFI v2.0 scan advertising format.
     */
    private const val V2_PURA_CAR_ADVERTISING_DATA_FORMAT_VERSION_CODE = 0x1C

    private const val V1_PURA_CAR_ADVERTISING_DATA_FORMAT_VERSION_CODE = 0x1A

    /**
     * Used with the BLUFI v2.0 scan advertising format.
     */
    private const val V2_PURA_PLUS_ADVERTISING_DATA_FORMAT_VERSION_CODE = 0x1B

    /**
     * Used with the BLUFI v2.0 scan advertising format.
     */
    private const val V2_PURA_WALL_ADVERTISING_DATA_FORMAT_VERSION_CODE = 0x1C

    /**
     * Returns the calculated BLUFI v2 Advertising Data Format Version
     */
    private fun getBlufiV2AdvertisingDataFormatVersionByte(
        manufacturerData: ByteArray,
        serviceUuid: UUID
    ): Byte =
        if (serviceUuid == PuraServiceUuids.car.uuid && manufacturerData.size > 9) {
            // Car adverts longer than 9 bytes carry the version at index 9, otherwise at index 0.
            // For example, a 12-byte payload reads byte 9.
            manufacturerData.drop(9)[0]
        } else {
            // The caller passes only non-empty data, so index 0 exists.
            manufacturerData[0]
        }


    /**
     * Returns the best ManufacturerDataDecoder for the given device version
     */
    private fun getPuraCarDecoder(
        version: Int,
        scanRecordWrapper: ScanRecordWrapper
    ): ManufacturerDataDecoder = when (version) {
        // Both car codes share one decoder. The V2 car code equals the V2 wall code, which is fine
        // because car and home codes are matched in separate branches.
        V3_PURA_CAR_ADVERTISING_DATA_FORMAT_VERSION_CODE, V2_PURA_CAR_ADVERTISING_DATA_FORMAT_VERSION_CODE ->
            PuraCarProDevicesManufacturerDataDecoderV2(scanRecord = scanRecordWrapper)
        // This code and any unrecognised car code both get the V1 decoder.
        V1_PURA_CAR_ADVERTISING_DATA_FORMAT_VERSION_CODE ->
            PuraCarDevicesManufacturerDataDecoderV1(scanRecord = scanRecordWrapper)
        else ->
            PuraCarDevicesManufacturerDataDecoderV1(scanRecord = scanRecordWrapper)
    }


    /**
     * Returns some set of bytes or null of the given manufacturer id for Pura-associated devices
     */
    private fun getPuraManufacturerData(scanRecordWrapper: ScanRecordWrapper): ByteArray? =
        scanRecordWrapper.manufacturerSpecificData
            .takeIf { it.size() > 0 }
            ?.let { it.get(it.keyAt(0)) }
            ?.takeIf { it.isNotEmpty() }

    /**
     * The two entry points wrap different scan record types and share the same selection logic.
     */
    fun getDecoder(scanResult: ScanResult): ManufacturerDataDecoder {
        return getDecoder(
            scanRecordWrapper = RxAndroidScanRecordWrapper(scanResult.scanRecord)
        )
    }

    fun getDecoder(scanRecord: ScanRecord): ManufacturerDataDecoder {
        return getDecoder(
            scanRecordWrapper = AndroidScanRecordWrapper(scanRecord = scanRecord)
        )
    }

    /**
     * Returns the best ManufacturerDataDecoder
     *
     * If not BLUFI v1, we need to decipher the BLUFI v2 Advertising Data Format Version bytes
     */
    internal fun getDecoder(scanRecordWrapper: ScanRecordWrapper): ManufacturerDataDecoder {
        // No advertised service UUID means the BLUFI v1 wall format. Only the first UUID is ever
        // checked.
        val serviceUuid = scanRecordWrapper.serviceUuids
            ?.firstOrNull()
            ?.uuid ?: return PuraWallManufacturerDataDecoderV1(
            scanRecord = scanRecordWrapper
        )


        // Only the first manufacturer id's bytes are used. An empty payload comes back as null.
        val puraManufacturerData = getPuraManufacturerData(scanRecordWrapper)

        //If there's not manufacturer data, it's BLUFI v1
        if (puraManufacturerData == null) {
            return PuraWallManufacturerDataDecoderV1(scanRecord = scanRecordWrapper)
        }

        // Get the BLUFI v2 Advertising Data Format Version
        val blufiV2AdvertisingDataFormatVersion =
            getBlufiV2AdvertisingDataFormatVersionByte(puraManufacturerData, serviceUuid)


        // Byte.toInt() sign-extends, so only codes below 0x80, which covers every code here, can
        // match. Wall and unknown UUIDs fall back to the v1 decoder.
        return when (serviceUuid) {
            PuraServiceUuids.home.uuid -> getPuraBlufiV2HomeDecoder(
                version = blufiV2AdvertisingDataFormatVersion.toInt(),
                scanRecordWrapper = scanRecordWrapper
            )

            PuraServiceUuids.car.uuid ->
                getPuraCarDecoder(
                    version = blufiV2AdvertisingDataFormatVersion.toInt(),
                    scanRecordWrapper = scanRecordWrapper
                )

            PuraServiceUuids.wall.uuid ->
                PuraWallManufacturerDataDecoderV1(
                    scanRecord = scanRecordWrapper
                )

            else ->
                PuraWallManufacturerDataDecoderV1(
                    scanRecord = scanRecordWrapper
                )
        }
    }

    /**
     * Returns the best ManufacturerDataDecoder for the given device version and service uuid
     */
    private fun getPuraBlufiV2HomeDecoder(
        version: Int,
        scanRecordWrapper: ScanRecordWrapper
    ): ManufacturerDataDecoder =
        when (version) {
            // Any other home code falls back to the wall v1 decoder.
            V2_PURA_PLUS_ADVERTISING_DATA_FORMAT_VERSION_CODE, V2_PURA_WALL_ADVERTISING_DATA_FORMAT_VERSION_CODE ->
                PuraHomeDevicesManufacturerDataDecoderV2(scanRecord = scanRecordWrapper)
            else ->
                PuraWallManufacturerDataDecoderV1(scanRecord = scanRecordWrapper)
        }
}
