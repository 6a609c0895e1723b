package com.daldevio.bluetoothapi.blufi

import com.daldevio.bluetoothapi.common.PuraFirmwareUtils
import javax.crypto.SecretKey
import kotlin.experimental.or
import kotlin.math.min

/**
 * Factory object for building, securing, splitting, and parsing BluFi output frames.
 */
object BlufiFrames {
    /**
     * Shared by every builder and read only when a frame's lambda is invoked, not when the lambda
     * is created, so numbers follow send order. Byte overflow wraps 127 to -128.
     */
    private var sequence: Byte = 0

    /**
     * Builds a custom data frame that controls the status LED of the device.
     *
     * @param status [Int] in range of [0..10], corresponds to status LED brightness
     * @return [ByteArray] containing output bytes array that is ready to be write to the device
     */
    private fun buildStatusLedFrame(status: Int, key: SecretKey?) = secureFrame(
        byteArrayOf(
            BlufiFrameType.CUSTOM_DATA.byte,
            BlufiFrameControl.ACK_REQUIRED.byte,
            sequence++,
            2,
            BlufiFrameType.CD_CONTROL_STATUS_LED.byte,
            (status * 25.5F).toInt().toByte()
        ), key
    )

    /**
     * Builds a custom data frame that sends the certificate id in a single frame.
     *
     * @param id [String] containing certificate id value
     * @return [ByteArray] containing output bytes array that is ready to be write to the device
     */
    private fun buildCertIdFrame(
        id: String, key: SecretKey?
    ) = secureFrame(
        byteArrayOf(
            BlufiFrameType.CUSTOM_DATA.byte,
            BlufiFrameControl.ACK_REQUIRED.byte,
            sequence++,
            (id.toByteArray().size + 1).toByte(),
            BlufiFrameType.CD_SEND_AWS_CERT_ID.byte
        ) + id.toByteArray(),
        key
    )

    /**
     * Builds a frame that turns security mode either ON or OFF.
     * This frame is never encrypted.
     *
     * @param shouldOn [Boolean] to turn security mode either ON or OFF
     * @return [ByteArray] containing output bytes array that is ready to be write to the device
     */
    private fun buildSecurityModeFrame(shouldOn: Boolean, key: SecretKey?) = byteArrayOf(
        BlufiFrameType.SET_SECURITY_MODE.byte,
        BlufiFrameControl.ACK_REQUIRED.byte,
        sequence++,
        1,
        if (shouldOn) 0x33.toByte() else 0x00.toByte()
    )

    /**
     * Builds a frame that sends the WiFi password in a single frame.
     *
     * @param data [ByteArray] containing data that should be send to the device
     * @return [ByteArray] containing output bytes array that is ready to be write to the device
     */
    private fun buildWifiPasswordFrame(
        data: ByteArray, key: SecretKey?
    ) = secureFrame(
        byteArrayOf(
            BlufiFrameType.SET_WIFI_PASSWORD.byte,
            BlufiFrameControl.ACK_REQUIRED.byte,
            sequence++,
            data.size.toByte()
        ) + data,
        key
    )

    /**
     * Builds a frame that sends the WiFi ssid in a single frame.
     *
     * @param data [ByteArray] containing data that should be send to the device
     * @return [ByteArray] containing output bytes array that is ready to be write to the device
     */
    private fun buildWifiSsidFrame(
        data: ByteArray, key: SecretKey?
    ) = secureFrame(
        byteArrayOf(
            BlufiFrameType.SET_WIFI_SSID.byte,
            BlufiFrameControl.ACK_REQUIRED.byte,
            sequence++,
            data.size.toByte()
        ) + data,
        key
    )

    /**
     * First frame of a fragmented message. Carries the total data size and the frame sub type.
     *
     * @return [ByteArray] containing output bytes array that is ready to be write to the device
     */
    private fun buildFirstFragment(
        frameType: Byte,
        partSize: Int,
        partSizeLsb: Byte,
        partSizeMsb: Byte,
        packetsControlCode: Byte?,
        partData: ByteArray,
        key: SecretKey?
    ) = secureFrame(
        byteArrayOf(
            frameType,
            (BlufiFrameControl.ACK_REQUIRED.byte) or (BlufiFrameControl.FRAME_HAS_MORE_FRAGMENTS.byte),
            sequence++,
            (partSize + 2).toByte(),
            partSizeLsb,
            partSizeMsb,
            packetsControlCode!!
        ) + partData,
        key
    )

    /**
     * Middle frame of a fragmented message. Carries the total data size.
     *
     * @return [ByteArray] containing output bytes array that is ready to be write to the device
     */
    private fun buildMiddleFragment(
        frameType: Byte,
        partSize: Int,
        partSizeLsb: Byte,
        partSizeMsb: Byte,
        partData: ByteArray,
        key: SecretKey?
    ) = secureFrame(
        byteArrayOf(
            frameType,
            (BlufiFrameControl.ACK_REQUIRED.byte) or (BlufiFrameControl.FRAME_HAS_MORE_FRAGMENTS.byte),
            sequence++,
            (partSize + 2).toByte(),
            partSizeLsb,
            partSizeMsb
        ) + partData,
        key
    )

    /**
     * Last frame of a fragmented message.
     *
     * @return [ByteArray] containing output bytes array that is ready to be write to the device
     */
    private fun buildLastFragment(
        frameType: Byte,
        partSize: Int,
        partData: ByteArray,
        key: SecretKey?
    ) = secureFrame(
        byteArrayOf(
            frameType,
            BlufiFrameControl.ACK_REQUIRED.byte,
            sequence++,
            partSize.toByte(),
        ) + partData,
        key
    )

    /**
     * Builds a frame that tells the device to connect to the access point.
     *
     * @return [ByteArray] containing output bytes array that is ready to be write to the device
     */
    private fun buildConnectToApFrame(key: SecretKey?) = secureFrame(
        byteArrayOf(
            BlufiFrameType.CONNECT_TO_AP.byte,
            BlufiFrameControl.ACK_REQUIRED.byte,
            sequence++,
            0
        ),
        key
    )

    /**
     * Builds a frame that tells the device to disconnect from the access point.
     *
     * @return [ByteArray] containing output bytes array that is ready to be write to the device
     */
    private fun buildDisconnectFromApFrame(key: SecretKey?) = secureFrame(
        byteArrayOf(
            BlufiFrameType.DISCONNECT_FROM_AP.byte,
            BlufiFrameControl.ACK_REQUIRED.byte,
            sequence++,
            0
        ),
        key
    )

    /**
     * Builds a custom data frame that asks the device for its details (firmware version, device mac, and etc).
     *
     * @return [ByteArray] containing output bytes array that is ready to be write to the device
     */
    private fun buildGetDeviceDetailsFrame(key: SecretKey?) = secureFrame(
        byteArrayOf(
            BlufiFrameType.CUSTOM_DATA.byte,
            BlufiFrameControl.ACK_REQUIRED.byte,
            sequence++,
            1,
            BlufiFrameType.CD_GET_DEVICE_DETAILS.byte
        ),
        key
    )

    /**
     * Builds a custom data frame that asks the device for its server connection status.
     *
     * @return [ByteArray] containing output bytes array that is ready to be write to the device
     */
    private fun buildGetServerConnectionStatusFrame(key: SecretKey?) = secureFrame(
        byteArrayOf(
            BlufiFrameType.CUSTOM_DATA.byte,
            BlufiFrameControl.ACK_REQUIRED.byte,
            sequence++,
            1,
            BlufiFrameType.CD_GET_SERVER_CONNECTION_STATUS.byte
        ),
        key
    )

    /**
     * Builds a custom data frame that asks the device for its thing name.
     *
     * @return [ByteArray] containing output bytes array that is ready to be write to the device
     */
    private fun buildGetThingNameFrame(key: SecretKey?) = secureFrame(
        byteArrayOf(
            BlufiFrameType.CUSTOM_DATA.byte,
            BlufiFrameControl.ACK_REQUIRED.byte,
            sequence++,
            1,
            BlufiFrameType.CD_GET_THING_NAME.byte
        ),
        key
    )

    /**
     * Builds a frame that asks the device for its WiFi status.
     *
     * @return [ByteArray] containing output bytes array that is ready to be write to the device
     */
    private fun buildGetWifiStatusFrame(
        key: SecretKey?
    ) = secureFrame(
        byteArrayOf(
            BlufiFrameType.GET_WIFI_STATUS.byte,
            BlufiFrameControl.ACK_REQUIRED.byte,
            sequence++,
            0
        ),
        key
    )

    /**
     * Builds a custom data frame that sets the provision state of the device.
     *
     * @return [ByteArray] containing output bytes array that is ready to be write to the device
     */
    private fun buildSetProvisionStateFrame(key: SecretKey?) = secureFrame(
        byteArrayOf(
            BlufiFrameType.CUSTOM_DATA.byte,
            BlufiFrameControl.ACK_REQUIRED.byte,
            sequence++,
            2,
            BlufiFrameType.CD_SET_PROVISION_STATE.byte,
            1
        ),
        key
    )

    /**
     * Builds a custom data frame that tells the device to start scanning for WiFi networks.
     *
     * @return [ByteArray] containing output bytes array that is ready to be write to the device
     */
    private fun buildStartWifiScanFrame(key: SecretKey?) = secureFrame(
        byteArrayOf(
            BlufiFrameType.CUSTOM_DATA.byte,
            BlufiFrameControl.ACK_REQUIRED.byte,
            sequence++,
            1,
            BlufiFrameType.CD_START_WIFI_SCAN.byte
        ),
        key
    )

    /**
     * Builds a custom data frame that tells the device to switch its operating environment.
     *
     * @return [ByteArray] containing output bytes array that is ready to be write to the device
     */
    private fun buildSwitchEnvironmentFrame(key: SecretKey?) = secureFrame(
        byteArrayOf(
            BlufiFrameType.CUSTOM_DATA.byte,
            BlufiFrameControl.ACK_REQUIRED.byte,
            sequence++,
            2,
            BlufiFrameType.CD_SWITCH_OPERATING_ENV.byte,
            2
        ),
        key
    )

    /**
     * Encrypts the frame and appends a checksum when a key is given, otherwise returns the frame as is.
     *
     * @return [ByteArray] secured bytes array
     */
    private fun secureFrame(frame: ByteArray, secretKey: SecretKey?): ByteArray {
        // Only with a key are the control flags set, the payload encrypted and a checksum
        // appended. Without one the frame is returned exactly as built.
        if (secretKey != null) {
            // The flags are written into the array passed in, so the caller's array is changed.
            // Indices 0..3 (type, control, sequence, length) lie outside the range handed to
            // encryptMessage.
            frame[1] = (frame[1]).or(BlufiFrameControl.ENABLE_ENCRYPTION.byte)
                .or(BlufiFrameControl.ENABLE_CHECKSUM.byte)
            // Encryption covers index 4 to the end, which is only the payload. The length byte was
            // computed before this and is not updated.
            val encrypted = PuraFirmwareUtils.encryptMessage(
                secretKey,
                frame,
                4,
                frame.size,
            )
            // The checksum runs over the returned array from index 2 to its end and is appended
            // after it, so the length byte does not count it.
            val checksum = PuraFirmwareUtils.calculateChecksum(encrypted, 2, encrypted.size)
            return encrypted + checksum
        }
        return frame
    }

    /**
     * Splits [data] into fragmented frames of at most [requestSize] data bytes each.
     *
     * @param frameType type of every frame
     * @param frameSubType optional sub type, sent in the first frame only
     * @param data [String] containing data that should be send to the device
     */
    private fun buildFragmentedFrames(
        frameType: Byte,
        frameSubType: Byte?,
        data: String,
        requestSize: Int = 206
    ): List<(SecretKey?) -> ByteArray> {
        // Each entry is a builder, not bytes. The data is split now, but sequence numbers and
        // encryption are applied only when each lambda is invoked, so invoke them in list order.
        val out = mutableListOf<(SecretKey?) -> ByteArray>()
        val dataToSend: ByteArray = data.toByteArray()
        var subTypeSize = 0
        if (frameSubType != null) {
            subTypeSize = 1
        }
        // The total size counts the sub type byte and goes out as LSB then MSB, so it must stay
        // below 65536. Example: 30 bytes with a sub type give 31, sent as 0x1F, 0x00.
        val dataSize = dataToSend.size + subTypeSize
        val dataSizeLsb = (dataSize and 255).toByte()
        val dataSizeMsb = (dataSize shr 8).toByte()
        var operationIndex = 0
        // With a sub type there are always at least two frames, because the first one never holds
        // the final byte. Example: 10 bytes at part size 14 give a first frame of 9 bytes and a
        // last frame of 1.
        do {
            val realDataSize = dataSize - subTypeSize
            val partSize =
                min(realDataSize - operationIndex, requestSize)

            // The first frame carries the sub type in its data area, so it takes partSize - 1 data
            // bytes. Its length byte, partSize + 2, covers size (2) + sub type (1) + data.
            // Example, 30 bytes at size 14: first frame 13 bytes, middle 14, last 3.
            if (out.isEmpty() && frameSubType != null) {
                val partData = dataToSend.copyOfRange(operationIndex, operationIndex + partSize - 1)
                out.add { secretKey ->
                    buildFirstFragment(
                        frameType,
                        partSize,
                        dataSizeLsb,
                        dataSizeMsb,
                        frameSubType,
                        partData,
                        secretKey
                    )
                }
                // Advances by the data bytes actually taken (partSize - 1), so the next part
                // starts right after them.
                operationIndex += partSize - subTypeSize;
            } else {
                // Without a sub type the first frame is a middle frame and still carries the total
                // size.
                val currentIndex = operationIndex + partSize
                // Any part that does not reach the end gets the more-fragments flag and the size
                // bytes. Its length byte is partSize + 2, e.g. 206 + 2 = 208.
                if (currentIndex < realDataSize) {
                    val partData = dataToSend.copyOfRange(operationIndex, currentIndex)
                    out.add { secretKey ->
                        buildMiddleFragment(
                            frameType,
                            partSize,
                            dataSizeLsb,
                            dataSizeMsb,
                            partData,
                            secretKey
                        )
                    }
                } else {
                    // The last part has no size bytes and no more-fragments flag, and its length
                    // byte is the bare part size. Without a sub type, empty data yields a single
                    // empty last frame.
                    val partData = dataToSend.copyOfRange(operationIndex, currentIndex)
                    out.add { secretKey ->
                        buildLastFragment(
                            frameType,
                            partSize,
                            partData,
                            secretKey
                        )
                    }
                }
                operationIndex = currentIndex
            }
        } while (operationIndex < dataToSend.size)
        return out
    }

    /**
     * Each val is a lambda, so every invocation builds a new frame with the next sequence number.
     * Invoking the same one twice uses two numbers.
     */
    val frameGetWifiStatus: (SecretKey?) -> ByteArray = { key -> buildGetWifiStatusFrame(key) }
    val frameGetThingName: (SecretKey?) -> ByteArray = { key -> buildGetThingNameFrame(key) }
    val frameGetDeviceDetails: (SecretKey?) -> ByteArray = { key -> buildGetDeviceDetailsFrame(key) }
    val frameStartWifiScan: (SecretKey?) -> ByteArray = { key -> buildStartWifiScanFrame(key) }
    val frameGetServerConnectionStatus: (SecretKey?) -> ByteArray = { key -> buildGetServerConnectionStatusFrame(key) }
    val frameSetProvisionState: (SecretKey?) -> ByteArray = { key -> buildSetProvisionStateFrame(key) }
    val frameSwitchEnvironment: (SecretKey?) -> ByteArray = { key -> buildSwitchEnvironmentFrame(key) }
    val frameConnectToAp: (SecretKey?) -> ByteArray = { key -> buildConnectToApFrame(key) }
    val frameDisconnectFromAp: (SecretKey?) -> ByteArray = { key -> buildDisconnectFromApFrame(key) }

    /**
     * Intensity is multiplied by 25.5 and truncated: 4 gives 102 and 10 gives 255, sent as byte
     * 0xFF. Values beyond 10 wrap in the byte.
     */
    fun createFrameControlStatusLed(intensity: Int): (SecretKey?) -> ByteArray = { key -> buildStatusLedFrame(intensity, key) }

    /**
     * Uses the default 206-byte part size, while the temp variants below use 14.
     */
    fun createFrameSendCert(certPem: String): List<(SecretKey?) -> ByteArray> =
        buildFragmentedFrames(BlufiFrameType.CUSTOM_DATA.byte, BlufiFrameType.CD_SEND_MQTT_CERT.byte, certPem)

    /**
     * Sent as one frame. The length byte is the UTF-8 byte count + 1 for the sub type, held in a
     * single byte.
     */
    fun createFrameSendCertId(certificateId: String): (SecretKey?) -> ByteArray = { key -> buildCertIdFrame(certificateId, key) }

    fun createFrameSendPrivateKey(privateKey: String): List<(SecretKey?) -> ByteArray> =
        buildFragmentedFrames(BlufiFrameType.CUSTOM_DATA.byte, BlufiFrameType.CD_SEND_MQTT_PRIVATE_KEY.byte, privateKey)

    fun createFrameSendRootCA(caCertPem: String): List<(SecretKey?) -> ByteArray> =
        buildFragmentedFrames(BlufiFrameType.CUSTOM_DATA.byte, BlufiFrameType.CD_SEND_MQTT_CA.byte, caCertPem)

    fun createFrameSendTempCert(certPem: String): List<(SecretKey?) -> ByteArray> =
        buildFragmentedFrames(BlufiFrameType.CUSTOM_DATA.byte, BlufiFrameType.CD_SEND_TEMP_CERT.byte, certPem, 14)

    fun createFrameSendTempPrivateKey(privateKey: String): List<(SecretKey?) -> ByteArray> =
        buildFragmentedFrames(BlufiFrameType.CUSTOM_DATA.byte, BlufiFrameType.CD_SEND_TEMP_PRIVATE_KEY.byte, privateKey, 14)

    fun createFrameSendTempRootCA(caCertPem: String): List<(SecretKey?) -> ByteArray> =
        buildFragmentedFrames(BlufiFrameType.CUSTOM_DATA.byte, BlufiFrameType.CD_SEND_TEMP_CA.byte, caCertPem, 14)

    fun createFrameSetDeviceUidFor(firebaseUid: String): List<(SecretKey?) -> ByteArray> =
        buildFragmentedFrames(BlufiFrameType.CUSTOM_DATA.byte, BlufiFrameType.CD_SET_DEVICE_UID.byte, firebaseUid, 14)

    /**
     * The fields are joined with no separator, so boundaries come only from each field's length.
     */
    fun createFrameSetProvisionData(uid: String, time: String, mac: String, token: String): List<(SecretKey?) -> ByteArray> =
        buildFragmentedFrames(BlufiFrameType.CUSTOM_DATA.byte, BlufiFrameType.CD_SET_PROVISION_DATA.byte, uid + time + mac + token, 14)

    fun createFrameSetSecurityMode(isSecurityEnabled: Boolean): (SecretKey?) -> ByteArray = { key -> buildSecurityModeFrame(isSecurityEnabled, key) }

    /**
     * The 16 limit counts characters, while the frame carries UTF-8 bytes. Longer values are split
     * into 14-byte parts with no sub type, and short ones go in one frame whose length byte is the
     * byte count.
     */
    fun createFrameSetWifiPassword(password: String): List<(SecretKey?) -> ByteArray> {
        if (password.length > 16) {
            return buildFragmentedFrames(BlufiFrameType.SET_WIFI_PASSWORD.byte, null, password, 14)
        } else {
            val passwordByteArray = password.toByteArray()
            return listOf { key: SecretKey? -> buildWifiPasswordFrame(passwordByteArray, key) }
        }
    }

    /**
     * Same rule as the password: more than 16 characters are sent fragmented in 14-byte parts.
     */
    fun createFrameSetWifiSsid(ssid: String): List<(SecretKey?) -> ByteArray> {
        if (ssid.length > 16) {
            return buildFragmentedFrames(BlufiFrameType.SET_WIFI_SSID.byte, null, ssid, 14)
        } else {
            val ssidByteArray = ssid.toByteArray()
            return listOf { key: SecretKey? -> buildWifiSsidFrame(ssidByteArray, key) }
        }
    }

    // Checks whether the received frame is the beginning of a WiFi AP scan result
    fun isStartOfWifiAps(data: ByteArray) =
        data.size >= 6 && data[0] == BlufiFrameType.CUSTOM_DATA.byte && BlufiFrameControl.DIRECTION_ESP_TO_PHONE.check(data[1]) && data[4] == BlufiFrameType.CD_START_WIFI_SCAN.byte && data[5] == 0.toByte()

    // Checks whether the received frame is the end of a WiFi AP scan result
    fun isEndOfWifiAps(data: ByteArray) =
        data.size >= 6 && data[0] == BlufiFrameType.CUSTOM_DATA.byte && BlufiFrameControl.DIRECTION_ESP_TO_PHONE.check(data[1]) && data[4] == BlufiFrameType.CD_START_WIFI_SCAN.byte && data[5] == 2.toByte()

    /**
     * Byte 5 holds the status: 2 verified, 1 not verified, 0 error (see the two checks below). The
     * size check guards index 5.
     */
    fun isFrameConnectionStatusVerified(frame: ByteArray) =
        frame.size >= 6 && frame[0] == BlufiFrameType.CUSTOM_DATA.byte && BlufiFrameControl.DIRECTION_ESP_TO_PHONE.check(frame[1]) && frame[4] == BlufiFrameType.CD_GET_SERVER_CONNECTION_STATUS.byte && frame[5] == 2.toByte()

    fun isFrameConnectionStatusNotVerified(frame: ByteArray) =
        frame.size >= 6 && frame[0] == BlufiFrameType.CUSTOM_DATA.byte && BlufiFrameControl.DIRECTION_ESP_TO_PHONE.check(frame[1]) && frame[4] == BlufiFrameType.CD_GET_SERVER_CONNECTION_STATUS.byte && frame[5] == 1.toByte()

    fun isFrameConnectionStatusError(frame: ByteArray) =
        frame.size >= 6 && frame[0] == BlufiFrameType.CUSTOM_DATA.byte && BlufiFrameControl.DIRECTION_ESP_TO_PHONE.check(frame[1]) && frame[4] == BlufiFrameType.CD_GET_SERVER_CONNECTION_STATUS.byte && frame[5] == 0.toByte()

    /**
     * Restarts numbering, so frames whose lambdas are invoked after this count from 0 again.
     */
    fun init() {
        sequence = 0
    }

    /**
     * Builders post-increment, so this is the number the next frame will take; the last frame
     * built used this minus one.
     */
    fun getLastSequence(): Byte = sequence

}
