/*
 * Shared constants for car diffuser BLE work: intent extra keys, the BLE service UUID, timeouts in
 * milliseconds, temporary OTA file names, the diffuser name used in OTA mode and the keys of the
 * back-end properties file.
 */
package com.daldevio.bleapi.car.utility

object Constants {

    const val EXTRA_DEVICE_TYPE = "com.daldevio.android.extra.device_TYPE"

    // Car actions
    const val CAR_SERVICE_UUID = "effc7a09-9889-44b0-a80b-1ee079591945"
    const val CAR_BLE_CONNECTION_TIMEOUT_IN_MILLIS = 7_000L
    const val CAR_BLE_ACTIONS_TIMEOUT_IN_MILLIS = 5_000L

    const val CAR_BLE_COMMAND_RESPONSE_ACK_TIMEOUT_IN_MILLIS = 11_000L
    const val CAR_BLE_COMMAND_EXECUTION_TIMEOUT_IN_MILLIS = 8_000L

    const val CAR_BLE_EXECUTE_GET_FRAGRANCE_CARTRIDGE_DETAILS_COMMAND_TIMER_PERIOD_IN_MILLIS = 2_000L

    // OTA Actions
    const val CAR_BLE_OTA_CONNECTION_TIMEOUT_IN_MILLIS = 20_000L
    const val CAR_TEMP_OTA_UPDATE_BINARY_FILE_NAME = "otaupdate.bin"
    const val CAR_PRO_TEMP_OTA_UPDATE_ZIP_FILE_NAME = "otaupdate.zip"
    const val CAR_PRO_DIFFUSER_NAME_IN_OTA_MODE = "PCarProOTA"

    // Auto-pairing
    const val EXTRA_IS_FROM_AUTO_PAIRING = "com.daldevio.android.extra.is_from_auto_pairing"

    // Properties file keys received from BE
    const val CAR_OTA_CONFIG_PROPERTY_FILE_KEY = "FILE"
    const val CAR_OTA_CONFIG_PROPERTY_HOST_KEY = "HOST"
    /**
     * Read by getBackEndFirmwareVersion and isUpdateFirmware; isUpdateFirmware can only return
     * true when all three values parse as integers.
     */
    const val CAR_OTA_CONFIG_PROPERTY_MAJOR_KEY = "MAJOR"
    const val CAR_OTA_CONFIG_PROPERTY_MINOR_KEY = "MINOR"
    const val CAR_OTA_CONFIG_PROPERTY_PATCH_KEY = "PATCH"
}
