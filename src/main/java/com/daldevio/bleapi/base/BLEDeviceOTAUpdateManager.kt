/*
 * Starts a firmware update from a zip URI and reports progress through the supplied state
 * provider.
 */
package com.daldevio.bleapi.base

import android.net.Uri

interface BLEDeviceOTAUpdateManager {
    fun performOta(
        bleDeviceOTAStateProvider: BLEDeviceOTAStateProvider,
        diffuserNameInOTAMode: String,
        otaZipFileURI: Uri
    )
}
