/*
 * Produces write-ready BLE command packets, each laid out as opcode, flag byte, sequence number
 * and payload length (DataLen), followed by the payload. Every factory returns deferred builders
 * that take the session key. The shared sequence counter is read and incremented only when a
 * builder runs, so builders must be invoked in the order their packets are sent. Short values go
 * out as one packet, while long strings pass through buildChunks, which splits them into
 * fragments. Every builder except the security-mode one ends in encryptPacket, which leaves the
 * bytes plain when the key is null.
 */
package unnamed

import javax.crypto.SecretKey
import kotlin.math.min

/**
 * Builds BLE command packets for the device.
 *
 * Each public function returns a function (or a list of them) that takes the current session key
 * and produces the bytes to write. The sequence number is taken when that function runs, and when
 * a key is given the packet is encrypted and a checksum appended.
 */
object CommandEncoder {

    /**
     * Shared by every builder and incremented after each use; as a Byte it wraps from 127 to -128,
     * and resetSequence sets it back to 0.
     */
    private var sequence: Byte = 0

    // ── Public factory functions ──────────────────────────────────────────────

    /** Switches the security mode on (0x33) or off (0x00). This packet is never encrypted. */
    fun setSecurityModeCommand(enableEncryption: Boolean): (SecretKey?) -> ByteArray = { _ ->
        val payload = byteArrayOf(if (enableEncryption) 0x33 else 0x00)
        val header = byteArrayOf(
            Opcode.SET_SECURITY_MODE.byte,
            PacketFlag.ACK_REQUIRED.byte,
            sequence++,
            payload.size.toByte()
        )
        header + payload
    }

    /**
     * The 16 test counts characters, while DataLen counts UTF-8 bytes. Longer passwords are split
     * into 14-byte fragments with no custom-data id, so a 20-character ASCII password becomes a
     * 14-byte fragment with DataLen 16, then a 6-byte final one.
     */
    fun wifiPasswordCommands(password: String): List<(SecretKey?) -> ByteArray> {
        if (password.length <= 16) {
            val bytes = password.toByteArray(Charsets.UTF_8)
            return listOf<(SecretKey?) -> ByteArray>(
                { key ->
                    val header = byteArrayOf(
                        Opcode.SET_WIFI_PASSWORD.byte,
                        PacketFlag.ACK_REQUIRED.byte,
                        sequence++,
                        bytes.size.toByte()
                    )
                    encryptPacket(header + bytes, key)
                }
            )
        }
        return buildChunks(Opcode.SET_WIFI_PASSWORD.byte, null, password, 14)
    }

    /**
     * Uses the same single-packet or 14-byte fragment split as wifiPasswordCommands.
     */
    fun wifiSsidCommands(ssid: String): List<(SecretKey?) -> ByteArray> {
        if (ssid.length <= 16) {
            val bytes = ssid.toByteArray(Charsets.UTF_8)
            return listOf<(SecretKey?) -> ByteArray>(
                { key ->
                    val header = byteArrayOf(
                        Opcode.SET_WIFI_SSID.byte,
                        PacketFlag.ACK_REQUIRED.byte,
                        sequence++,
                        bytes.size.toByte()
                    )
                    encryptPacket(header + bytes, key)
                }
            )
        }
        return buildChunks(Opcode.SET_WIFI_SSID.byte, null, ssid, 14)
    }

    /**
     * Payload-free command with DataLen 0; disconnectFromApCommand and wifiStatusCommand have the
     * same shape with another opcode.
     */
    fun connectToApCommand(): (SecretKey?) -> ByteArray = { key ->
        encryptPacket(
            byteArrayOf(
                Opcode.CONNECT_TO_AP.byte,
                PacketFlag.ACK_REQUIRED.byte,
                sequence++,
                0x00
            ), key
        )
    }

    fun disconnectFromApCommand(): (SecretKey?) -> ByteArray = { key ->
        encryptPacket(
            byteArrayOf(
                Opcode.DISCONNECT_FROM_AP.byte,
                PacketFlag.ACK_REQUIRED.byte,
                sequence++,
                0x00
            ), key
        )
    }

    /**
     * The single payload byte is a sub-opcode, hence DataLen 1; startWifiScanCommand has the same
     * shape.
     */
    fun deviceDetailsCommand(): (SecretKey?) -> ByteArray = { key ->
        encryptPacket(
            byteArrayOf(
                Opcode.CUSTOM_DATA.byte,
                PacketFlag.ACK_REQUIRED.byte,
                sequence++,
                0x01,
                Opcode.CD_GET_DEVICE_DETAILS.byte
            ), key
        )
    }

    fun wifiStatusCommand(): (SecretKey?) -> ByteArray = { key ->
        encryptPacket(
            byteArrayOf(
                Opcode.GET_WIFI_STATUS.byte,
                PacketFlag.ACK_REQUIRED.byte,
                sequence++,
                0x00
            ), key
        )
    }

    fun startWifiScanCommand(): (SecretKey?) -> ByteArray = { key ->
        encryptPacket(
            byteArrayOf(
                Opcode.CUSTOM_DATA.byte,
                PacketFlag.ACK_REQUIRED.byte,
                sequence++,
                0x01,
                Opcode.CD_START_WIFI_SCAN.byte
            ), key
        )
    }

    /**
     * The payload is the sub-opcode followed by one argument byte, hence DataLen 2.
     */
    fun switchOperatingEnvCommand(): (SecretKey?) -> ByteArray = { key ->
        encryptPacket(
            byteArrayOf(
                Opcode.CUSTOM_DATA.byte,
                PacketFlag.ACK_REQUIRED.byte,
                sequence++,
                0x02,
                Opcode.CD_SWITCH_OPERATING_ENV.byte,
                0x02
            ), key
        )
    }

    /**
     * Always sent as a single packet. DataLen counts the sub-opcode plus the UTF-8 id bytes, and
     * toByte keeps only the low 8 bits of that sum.
     */
    fun awsCertIdCommand(certificateId: String): (SecretKey?) -> ByteArray = { key ->
        val certBytes = certificateId.toByteArray(Charsets.UTF_8)
        val packet = byteArrayOf(
            Opcode.CUSTOM_DATA.byte,
            PacketFlag.ACK_REQUIRED.byte,
            sequence++,
            (1 + certBytes.size).toByte(),
            Opcode.CD_SEND_AWS_CERT_ID.byte
        ) + certBytes
        encryptPacket(packet, key)
    }

    // ── Sequence management ───────────────────────────────────────────────────

    fun getSequence(): Byte = sequence

    /**
     * Affects only builders invoked afterwards; packets already built keep the numbers they took.
     */
    fun resetSequence() {
        sequence = 0
    }

    // ── Response parsing ──────────────────────────────────────────────────────

    /** Returns `true` if [data] is the device's response to START_WIFI_SCAN. */
    fun isWifiScanResponse(data: ByteArray): Boolean =
        data.size >= 6 &&
                data[0] == Opcode.CUSTOM_DATA.byte &&
                PacketFlag.DIRECTION_ESP_TO_PHONE.check(data[1]) &&
                data[4] == Opcode.CD_START_WIFI_SCAN.byte &&
                data[5] == 0x02.toByte()

    // ── Encryption ────────────────────────────────────────────────────────────

    /** Returns [packet] unchanged without a key; otherwise encrypts it and appends a checksum. */
    fun encryptPacket(packet: ByteArray, key: SecretKey?): ByteArray {
        // A null key also leaves the flag byte untouched, so no encryption or checksum bits are
        // set and no checksum is added.
        if (key == null) return packet
        // This ORs in the encryption and checksum bits, keeping any ACK or fragment bits, and
        // writes into the caller's array.
        packet[1] = (packet[1].toInt() or PacketFlag.ENABLE_ENCRYPTION.byte.toInt() or PacketFlag.ENABLE_CHECKSUM.byte.toInt()).toByte()
        // The 4-byte header stays in clear; the checksum is computed from offset 2 on
        val encrypted = PacketCrypto.encrypt(key, packet, 4, packet.size)
        return encrypted + PacketCrypto.checksum(encrypted, 2, encrypted.size)
    }

    // ── Chunked transfer ──────────────────────────────────────────────────────

    /**
     * Splits [data] into fragments of at most [chunkSize] payload bytes.
     *
     * Every fragment but the last is flagged FRAME_HAS_MORE_FRAGMENTS and carries the total length
     * (low byte, then high byte) ahead of its payload, so its DataLen field is the payload size plus 2.
     * The first fragment additionally carries [actualCustomDataId] in place of one payload byte.
     * Encryption is deferred into the returned functions.
     */
    fun buildChunks(
        opcode: Byte,
        actualCustomDataId: Byte?,
        data: String,
        chunkSize: Int = 206
    ): List<(SecretKey?) -> ByteArray> {
        val dataBytes = data.toByteArray(Charsets.UTF_8)
        // With an id, the announced total also counts the id byte: a 5-byte string gives
        // totalBytes 6, sent as low byte 6 and high byte 0.
        val offset = if (actualCustomDataId != null) 1 else 0
        val totalBytes = dataBytes.size + offset
        val totalLow = (totalBytes and 0xFF).toByte()
        val totalHigh = ((totalBytes shr 8) and 0xFF).toByte()
        val chunks = mutableListOf<(SecretKey?) -> ByteArray>()
        var position = 0

        do {
            val minChunksLimit = chunkSize
            val maxBytesAvailable = totalBytes - offset
            // Takes whatever remains, capped at chunkSize. This is 0 only for the empty string
            // with an id.
            val packetSize = min(maxBytesAvailable - position, minChunksLimit)

            val command: (SecretKey?) -> ByteArray = when {
                // The first fragment with an id gives one payload slot to the id, so it holds
                // packetSize - 1 data bytes. Its DataLen adds 3, for the two length bytes and the
                // id. It is always flagged as having more fragments.
                chunks.isEmpty() && actualCustomDataId != null -> {
                    val firstCount = maxOf(packetSize - 1, 0)
                    val byteArrayCopy = dataBytes.copyOfRange(position, position + firstCount)
                    val localTotalLow = totalLow
                    val localTotalHigh = totalHigh
                    // Positions advance at build time, so each builder's slice is fixed before any
                    // builder runs.
                    position += firstCount
                    { key ->
                        val header = byteArrayOf(
                            opcode,
                            (PacketFlag.ACK_REQUIRED.byte.toInt() or PacketFlag.FRAME_HAS_MORE_FRAGMENTS.byte.toInt()).toByte(),
                            sequence++,
                            (firstCount + 3).toByte(),
                            localTotalLow,
                            localTotalHigh,
                            actualCustomDataId
                        )
                        encryptPacket(header + byteArrayCopy, key)
                    }
                }

                // Data remains after this slice, so the fragment carries the total length and the
                // more-fragments flag. DataLen is packetSize + 2, at most 208 with the default
                // chunkSize.
                position + packetSize < maxBytesAvailable -> {
                    val byteArrayCopy = dataBytes.copyOfRange(position, position + packetSize)
                    val localTotalLow = totalLow
                    val localTotalHigh = totalHigh
                    position += packetSize
                    { key ->
                        val header = byteArrayOf(
                            opcode,
                            (PacketFlag.ACK_REQUIRED.byte.toInt() or PacketFlag.FRAME_HAS_MORE_FRAGMENTS.byte.toInt()).toByte(),
                            sequence++,
                            (packetSize + 2).toByte(),
                            localTotalLow,
                            localTotalHigh
                        )
                        encryptPacket(header + byteArrayCopy, key)
                    }
                }

                else -> {
                    // The final fragment has no total length and no more-fragments flag. With no
                    // id and chunkSize 14, a 30-byte string gives DataLen 16, 16, then 2.
                    val byteArrayCopy = dataBytes.copyOfRange(position, position + packetSize)
                    position += packetSize
                    { key ->
                        val header = byteArrayOf(
                            opcode,
                            PacketFlag.ACK_REQUIRED.byte,
                            sequence++,
                            packetSize.toByte()
                        )
                        encryptPacket(header + byteArrayCopy, key)
                    }
                }
            }

            // The loop also runs once more after a lone first fragment with an id. So 5 bytes with
            // an id give 4 bytes, then 1. An empty string gives an id-only fragment, then an empty
            // final one.
            chunks.add(command)
        } while (position < dataBytes.size || (chunks.size == 1 && actualCustomDataId != null))

        return chunks
    }

    /**
     * Uses the default 206-byte chunk size, like the private key and CA senders.
     */
    fun mqttCertCommands(certPem: String) =
        buildChunks(Opcode.CUSTOM_DATA.byte, Opcode.CD_SEND_MQTT_CERT.byte, certPem)

    fun mqttPrivateKeyCommands(privateKey: String) =
        buildChunks(Opcode.CUSTOM_DATA.byte, Opcode.CD_SEND_MQTT_PRIVATE_KEY.byte, privateKey)

    fun mqttCaCommands(caCertPem: String) =
        buildChunks(Opcode.CUSTOM_DATA.byte, Opcode.CD_SEND_MQTT_CA.byte, caCertPem)

    /**
     * Unlike the certificate senders, this splits the id into 14-byte fragments.
     */
    fun deviceUidCommands(firebaseUid: String) =
        buildChunks(Opcode.CUSTOM_DATA.byte, Opcode.CD_SET_DEVICE_UID.byte, firebaseUid, 14)
}
