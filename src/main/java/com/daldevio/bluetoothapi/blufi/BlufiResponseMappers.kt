package com.daldevio.bluetoothapi.blufi

import com.daldevio.bluetoothapi.common.entity.BleDeviceDetailsData
import com.daldevio.bluetoothapi.common.entity.BleDeviceOperatingEnv
import com.daldevio.bluetoothapi.common.entity.BleDeviceWifiApData
import java.io.ByteArrayOutputStream

/**
 * Convert bytes to hex values in String format
 */
private fun bytesToHex(bytes: List<Byte>, indexStart: Int, indexEnd: Int) : String {
    // A capacity of 12 fits six bytes at two hex digits each, as used for the MAC below.
    val hexString = StringBuilder(12)
    for (idx in indexStart until indexEnd) {
        // shr 4 sign-extends a negative byte, but nibbleToHexChar masks to 4 bits, so 0xAB still
        // gives "AB".
        hexString.append(nibbleToHexChar(bytes[idx].toInt() shr 4))
        hexString.append(nibbleToHexChar(bytes[idx].toInt()))
    }
    return hexString.toString()
}

private fun nibbleToHexChar(nibble: Int): Char {
    val HEX_CHARS = charArrayOf(
        '0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    )

    return HEX_CHARS[nibble and 0x0F]
}

/**
 * @param str String that may contain a null character
 * @return part of [str] before the first null character, or [str] itself if there is none
 */
private fun stripNullTerminator(str: String): String {
    val length = str.length
    var idx = -1
    for (i in 0 until length) {
        if (str[i] == '\u0000') {
            idx = i
            break
        }
    }
    if (idx == -1) {
        return str
    }
    return str.substring(0, idx)
}

/**
 * Mapping method that decodes data and extracts information about device details.
 * Returns null when the data is too short to be parsed.
 *
 * @param response [List<ByteArray>] containing received data from the device
 * @return [BleDeviceDetailsData] connected device details data, or null
 */
fun mapResponseToDeviceDetailsEntity(response: List<ByteArray>): BleDeviceDetailsData? {
    // The details may arrive split over two notifications; their payloads are combined when the second one is present.
    val payload = if (response.size > 1 && response[1].size >= 5)
        // Dropping 7 removes the header (4), total size (2) and sub type (1) from the first frame,
        // while the second frame loses only its 4-byte header. A single frame drops the header and
        // sub type (5).
        response[0].drop(7) + response[1].drop(4)
    else response[0].drop(5)

    // Layout: 0..5 MAC, 6..7 firmware, 8..10 hardware, 11 operating environment.
    if (payload.size >= 11) {
        val deviceMacAddress = bytesToHex(payload, 0, 6)
        val firmwareVersion = "${payload[6]}.${payload[7]}" // b[6] b[7]
        val hardwareVersion = "${payload[8]}.${payload[9]}.${payload[10]}" // b[8] b[9] b[10]
        val operatingEnv = if (payload.size > 11) BleDeviceOperatingEnv.from(payload[11])
            else BleDeviceOperatingEnv.UNKNOWN
        return BleDeviceDetailsData(
            deviceMacAddress,
            firmwareVersion,
            hardwareVersion,
            operatingEnv
        )
    }
    return null
}

/**
 * Mapping method that decodes data and extracts information about available WiFi accesses points.
 * Received data may be fragmented over several frames.
 *
 * @param response [List<ByteArray>] containing received data from the device
 * @return [List<BleDeviceWifiApData>] list of available WiFi APs that was found from received data
 */
fun mapScanWifiResponseToWifiAps(response: List<ByteArray>): List<BleDeviceWifiApData> {
    val wifiAPsResults = mutableListOf<BleDeviceWifiApData>()
    val arrayStream = ByteArrayOutputStream()
    val iterator = response.listIterator()
    while (iterator.hasNext()) {
        var data = iterator.next()
        // Reset so that each AP's SSID is built from its own frames only.
        arrayStream.reset()

        val isSecured: Boolean
        val rssi: Int

        // An unfragmented frame has its security/RSSI byte at 6 and the SSID from 7. Fragmented
        // frames carry 2 extra size bytes, which shifts these to 8 and 9.
        if(!hasBlufiResponseFragments(data[1])) {
            if (data.size <= 6)
                continue
            // Bit 7 marks a secured AP, and the low 7 bits scale to 0..100, e.g. 0x40 gives
            // 64*100/127 = 50.
            isSecured = data[6].toInt() and 0x80 == 128
            rssi = (data[6].toInt() and 0x7F) * 100 / 0x7F
            arrayStream.write(data, 7, data.size - 7)
        } else {
            if (data.size <= 8) {
                // Skip the remaining fragments of a frame that is too short
                while (hasBlufiResponseFragments(data[1]) && iterator.hasNext()) data = iterator.next()
                continue
            }
            isSecured = data[8].toInt() and 0x80 == 128
            rssi = (data[8].toInt() and 0x7F) * 100 / 0x7F
            arrayStream.write(data, 9, data.size - 9)
            // Middle continuation frames have 6 header bytes and the last one has 4. If the list
            // ends while data[1] still reports more fragments, the SSID collected so far is
            // used.
            while (hasBlufiResponseFragments(data[1]) && iterator.hasNext()) {
                data = iterator.next()
                val dataOffset =
                    if (!hasBlufiResponseFragments(data[1])) 4
                    else 6
                arrayStream.write(data, dataOffset, data.size - dataOffset)
            }
        }

        val ssid = arrayStream.toByteArray().toString(Charsets.UTF_8)
        val result = BleDeviceWifiApData(
            stripNullTerminator(ssid),
            isSecured,
            rssi
            )

        // Entries already present per contains are dropped, as are those with an empty SSID and
        // RSSI 0.
        if (!wifiAPsResults.contains(result) && (result.ssid.isNotEmpty() || result.rssi != 0))
            wifiAPsResults.add(result)
    }
    return wifiAPsResults
}
