// Stand-in for a car diffuser over Bluetooth LE (see StandInBleDevice): CBOR commands written in fragments to its command characteristic, CBOR answers on its response characteristic, a battery level, and a firmware image taken over its OTA characteristics or, once OTA mode has restarted it into its bootloader, as a plain Nordic Secure DFU target. Holds the device's state in memory.
package standin.bledevice

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
import com.fasterxml.jackson.dataformat.cbor.databind.CBORMapper
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.zip.CRC32

/**
 * A car diffuser (a Car Pro when [version] is 27) with Bluetooth address [address]; its hardware version's major is that version,
 * which is how the app tells the models apart. Its state is public so a test can
 * set the scene (battery, cartridge) and read what the app changed.
 */
class CarDiffuser(
    address: String = "C4:DE:E2:10:2A:7F",
    name: String = "Pura Car",
    private val version: Int = 27,
    var firmware: String = "9.2.0",
    var hardware: String = "$version.0.0",
    var serialNumber: String = "PC${address.replace(":", "").takeLast(8)}",
) : StandInBleDevice(address, name) {

    /** The name its application advertises (its bootloader's: [OTA_NAME]). */
    private val appName = name
    /** The name the app gave it. */
    var nickname: String? = null
    var intensity = 1
    var runningMode = 0
    var ledBrightness = 5
    var motionSensitivity = 4
    var onboarded = false
    var environment = 2
    var otaMode = 0
    var batteryLevel = 80
        set(value) { field = value; notify(battery, byteArrayOf(value.toByte())) }
    var charging = false
    /** The fragrance cartridge in the bay: its code and id, null when the bay is empty; seconds it has run. A change is reported at once. */
    var cartridgeCode: String? = null
        set(value) { field = value; if (isSubscribed(RESPONSE)) send(cbor.writeValueAsBytes(mapOf("ack" to 0x24) + cartridge())) }
    var cartridgeId: String? = null
    var cartridgeRuntime = 0L
    /** The last firmware image taken over the OTA characteristics or by DFU; a stand-in image holds the version it runs as text (zero-padded). */
    var firmwareImage: ByteArray? = null
        private set(value) { field = value; value?.let { firmware = String(it).substringBefore('\u0000') } }

    private val command = characteristic(COMMAND, PROPERTY_WRITE or PROPERTY_WRITE_NO_RESPONSE)
    private val response = characteristic(RESPONSE, PROPERTY_NOTIFY or PROPERTY_READ)
    private val otaCommand = characteristic(OTA_COMMAND, PROPERTY_WRITE)
    private val otaData = characteristic(OTA_DATA, PROPERTY_WRITE or PROPERTY_WRITE_NO_RESPONSE)
    private val battery = characteristic(BATTERY, PROPERTY_READ or PROPERTY_NOTIFY).apply { value = byteArrayOf(batteryLevel.toByte()) }
    private val dfuControl = characteristic(DFU_CONTROL_POINT, PROPERTY_WRITE or PROPERTY_NOTIFY)
    private val dfuPacket = characteristic(DFU_PACKET, PROPERTY_WRITE_NO_RESPONSE)

    override val services = listOf(
        service(SERVICE, command, response, otaCommand, otaData), service(BATTERY_SERVICE, battery), service(DFU_SERVICE, dfuControl, dfuPacket)
    )
    override val advertisedService: UUID = SERVICE
    override val manufacturerId = 0x0A5D

    /** Format code, type (car) with the onboarded bit, version, then four random bytes. */
    override fun manufacturerData() = byteArrayOf(0x1C, (0x04 or if (onboarded) 1 else 0).toByte(), version.toByte(), 0x3A, 0x51, 0x0E, 0x77)

    private val cbor = CBORMapper()
    private val incoming = ByteArrayOutputStream()
    private var image: ByteArrayOutputStream? = null
    /** Secure DFU: the init packet (command object, type 1) and the image (data objects, type 2) as received so far. */
    private val dfuObjects = mapOf(1 to ByteArrayOutputStream(), 2 to ByteArrayOutputStream())
    private var dfuType = 1
    private var dfuObjectSize = 0
    private var receiptEvery = 0
    private var packets = 0

    override fun onWrite(characteristic: BluetoothGattCharacteristic, value: ByteArray) {
        when (characteristic.uuid) {
            COMMAND -> if (value.isNotEmpty()) {
                // Prefix byte: low two bits single/start/continuation/end, sequence number in the upper four.
                val kind = value[0].toInt() and 3
                if (kind == 0 || kind == 1) incoming.reset()
                incoming.write(value, 1, value.size - 1)
                if (kind == 0 || kind == 3) answer(incoming.toByteArray())
            }
            OTA_COMMAND -> when (value.firstOrNull()?.toInt()) {
                1 -> image = ByteArrayOutputStream()
                4 -> image?.let { firmwareImage = it.toByteArray(); image = null; otaMode = 0; dropLink() }
            }
            OTA_DATA -> image?.write(value)
            DFU_CONTROL_POINT -> dfuRequest(value)
            DFU_PACKET -> {
                dfuObjects.getValue(dfuType).write(value)
                if (receiptEvery > 0 && ++packets % receiptEvery == 0) dfuReply(0x03, checksum(dfuType))
            }
        }
    }

    /**
     * A Secure DFU control point request: select (max object size, offset, CRC), create, packet receipt notifications,
     * calculate checksum (offset, CRC32), execute. An executed data object shorter than the maximum is the image's last:
     * the device keeps the image and restarts.
     */
    private fun dfuRequest(request: ByteArray) {
        val op = request.firstOrNull()?.toInt() ?: return
        val type = request.getOrNull(1)?.toInt()?.takeIf { it == 1 || it == 2 }
        when {
            (op == 0x01 || op == 0x06) && type == null -> dfuReply(op, status = 3)
            op == 0x06 -> dfuReply(op, le(if (type == 1) COMMAND_MAX else DATA_MAX) + checksum(type!!))
            op == 0x01 -> {
                dfuType = type!!
                packets = 0
                dfuObjectSize = (2..5).sumOf { (request[it].toInt() and 0xFF) shl (8 * (it - 2)) }
                if (dfuType == 1) dfuObjects.getValue(1).reset()
                dfuReply(op)
            }
            op == 0x02 -> { receiptEvery = (request[1].toInt() and 0xFF) or ((request[2].toInt() and 0xFF) shl 8); dfuReply(op) }
            op == 0x03 -> dfuReply(op, checksum(dfuType))
            op == 0x04 -> {
                // A new init packet starts a new image.
                if (dfuType == 1) dfuObjects.getValue(2).reset()
                dfuReply(op)
                if (dfuType == 2 && dfuObjectSize < DATA_MAX) {
                    firmwareImage = dfuObjects.getValue(2).toByteArray()
                    dfuObjects.getValue(2).reset()
                    otaMode = 0
                    // A bootloader restarts (as the car) once it has activated the image, well after its answer has reached the
                    // phone (which checks the link is up after the write and after the answer).
                    restartIn(ACTIVATION_MS, appName)
                }
            }
            else -> dfuReply(op, status = 2)
        }
    }

    /** Offset (bytes received) and CRC32 of the object type's bytes, little endian. */
    private fun checksum(type: Int): ByteArray {
        val bytes = dfuObjects.getValue(type).toByteArray()
        return le(bytes.size) + le(CRC32().apply { update(bytes) }.value.toInt())
    }

    private fun le(value: Int) = ByteArray(4) { (value shr (8 * it)).toByte() }

    private fun dfuReply(op: Int, data: ByteArray = ByteArray(0), status: Int = 1) =
        notify(dfuControl, byteArrayOf(0x60, op.toByte(), status.toByte()) + data)

    private fun answer(request: ByteArray) {
        val fields = runCatching { cbor.readValue(request, Map::class.java) }.getOrNull()
        val cmd = (fields?.get("cmd") as? Number)?.toInt() ?: return send(null)
        fun int(key: String) = (fields[key] as? Number)?.toInt()
        val reply: Map<String, Any?>? = when (cmd) {
            0x01 -> mapOf("mac" to address.replace(":", ""), "fw" to firmware, "hw" to hardware, "env" to environment, "ota" to otaMode)
            0x10 -> (fields["name"] as? String)?.let { nickname = it; none }
            0x20 -> int("intensity")?.takeIf { it in 0..3 }?.let { intensity = it; mapOf("intensity" to it) }
            0x22 -> mapOf("level" to batteryLevel, "charging" to if (charging) 1 else 0, "state" to if (charging) 1 else 0)
            0x24 -> cartridge()
            0x27 -> none.also { onboarded = true }
            0x2A -> mapOf("intensity" to intensity)
            0x2C -> mapOf("onboarded" to if (onboarded) 1 else 0)
            0x2D -> none.also { onboarded = false }
            0x32 -> mapOf("sens" to motionSensitivity)
            0x33 -> int("sens")?.let { motionSensitivity = it; none }
            0x34 -> mapOf("modifier" to ledBrightness)
            0x35 -> int("modifier")?.let { ledBrightness = it; none }
            0x36 -> mapOf("mode" to runningMode)
            0x37 -> int("mode")?.takeIf { it in 0..1 }?.let { runningMode = it; none }
            // OTA mode: the car restarts into its DFU bootloader.
            0x38 -> int("mode")?.let { otaMode = it; if (it == 1) restartIn(ACTIVATION_MS, OTA_NAME); none }
            0x3C -> mapOf("id" to cartridgeId)
            0x3D -> mapOf("sn" to serialNumber)
            else -> null
        }
        send(reply?.let { cbor.writeValueAsBytes(mapOf("ack" to cmd) + it) })
    }

    private fun cartridge() = mapOf("status" to if (cartridgeCode == null) 0 else 1, "fragrance" to cartridgeCode, "runtime" to cartridgeRuntime)

    /** Sends [data] in fragments that fit the link; a request it cannot take is answered with an error fragment. */
    private fun send(data: ByteArray?) {
        if (data == null) return notify(response, byteArrayOf(4))
        val parts = data.toList().chunked(payloadSize - 1)
        parts.forEachIndexed { index, part ->
            val prefix = when {
                parts.size == 1 -> 0
                index == 0 -> 1
                index == parts.size - 1 -> 3
                else -> (index % 16 shl 4) or 2
            }
            notify(response, byteArrayOf(prefix.toByte()) + part)
        }
    }

    private companion object {
        val none = emptyMap<String, Any?>()
        val SERVICE: UUID = UUID.fromString("effc7a09-9889-44b0-a80b-1ee079591945")
        val COMMAND: UUID = UUID.fromString("effc7a0a-9889-44b0-a80b-1ee079591945")
        val RESPONSE: UUID = UUID.fromString("effc7a0b-9889-44b0-a80b-1ee079591945")
        val OTA_COMMAND: UUID = UUID.fromString("effc7a0c-9889-44b0-a80b-1ee079591945")
        val OTA_DATA: UUID = UUID.fromString("effc7a0d-9889-44b0-a80b-1ee079591945")
        val BATTERY_SERVICE: UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb")
        val BATTERY: UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb")
        val DFU_SERVICE: UUID = UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb")
        val DFU_CONTROL_POINT: UUID = UUID.fromString("8ec90001-f315-4f60-9fb8-838830daea50")
        val DFU_PACKET: UUID = UUID.fromString("8ec90002-f315-4f60-9fb8-838830daea50")
        /** The name its DFU bootloader advertises. */
        const val OTA_NAME = "PCarProOTA"
        const val COMMAND_MAX = 256
        const val DATA_MAX = 4096
        /** How long after its answer the car restarts: into its bootloader, or from it once it has activated a received image. */
        const val ACTIVATION_MS = 500L
    }
}
