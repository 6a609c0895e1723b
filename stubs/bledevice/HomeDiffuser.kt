// Stand-in for a home diffuser being set up over Bluetooth LE with BluFi (see StandInBleDevice): it answers the BluFi frames the app writes (security mode, Wi-Fi list, SSID and password, user id, certificates, connect, Wi-Fi status, device details) and joins one of its visible networks when the credentials fit. Holds the device's state in memory.
package standin.bledevice

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
import com.daldevio.bluetoothapi.common.CryptoHelperImpl
import java.io.ByteArrayOutputStream
import java.util.UUID

/**
 * A home diffuser (a Pura 4 by default: [type] 1, wall, and [version] 4; a Plus is type 3, a Mini type 4) whose Wi-Fi MAC
 * is [mac] (hex, no colons); it advertises as "Pura-" and the MAC's last four digits. [networks] are the access points it
 * can see. Frames the app encrypts are opened with the key both sides derive from the MAC, the firmware version's third
 * part and the four random bytes it advertises; its data answers to them go back encrypted the same way.
 */
class HomeDiffuser(
    address: String = "A1:B2:C3:D4:E5:F6",
    val mac: String = "A1B2C3D4E5F4",
    private val version: Int = 4,
    private val type: Int = 1,
    var firmware: String = "6.1.3",
    var hardware: String = "4.0.0",
    val networks: MutableList<Network> = mutableListOf(Network("Home", "correct horse", 80), Network("Cafe", null, 35)),
) : StandInBleDevice(address, "Pura-${mac.takeLast(4)}") {

    /** A visible access point: an open one has no password; [signal] in percent. */
    data class Network(val ssid: String, val password: String?, val signal: Int)

    var securityMode = 0
    var ssid: String? = null
    var password: String? = null
    var userId: String? = null
    var environment = 2
    val certificates = mutableMapOf<String, String>()
    /** The network it has joined, null when not connected. */
    var connectedTo: String? = null
        private set
    /** Station state it reports: 0 connected, 1 not connected, 2 wrong password. */
    private var stationState = 1

    private val random = byteArrayOf(0x5C, 0x13, 0x7E, 0x21)
    private val crypto = CryptoHelperImpl()
    private val key = crypto.generateSecretKey(
        mac.chunked(2).map { it.toInt(16).toByte() }.toByteArray(),
        firmware.split(".").drop(2).map { it.toByte() }.toByteArray(),
        random
    )

    private val write = characteristic(UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb"), PROPERTY_WRITE or PROPERTY_WRITE_NO_RESPONSE)
    private val notifyV1 = characteristic(UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb"), PROPERTY_NOTIFY)
    private val notifyV2 = characteristic(UUID.fromString("0000ff03-0000-1000-8000-00805f9b34fb"), PROPERTY_NOTIFY)

    override val advertisedService: UUID = UUID.fromString("9b2dbc93-928b-430e-9434-12c06001485c")
    override val services = listOf(service(advertisedService, write, notifyV1, notifyV2))
    override val manufacturerId = 0x02E5

    /** Format code, type with the onboarded bit, version, then the four random bytes. */
    override fun manufacturerData() = byteArrayOf(0x1C, (type shl 1 or if (userId != null) 1 else 0).toByte(), version.toByte()) + random

    private var sequence = 0
    private val message = ByteArrayOutputStream()

    override fun onConnected() {
        sequence = 0
        message.reset()
    }

    override fun onWrite(characteristic: BluetoothGattCharacteristic, value: ByteArray) {
        if (characteristic != write || value.size < 4) return
        val control = value[1].toInt()
        val encrypted = control and ENCRYPTED != 0
        var frame = value
        if (control and CHECKSUM != 0) {
            frame = value.copyOf(value.size - 2)
            if (!crypto.calculateChecksum(frame, 2, frame.size).contentEquals(value.copyOfRange(value.size - 2, value.size))) return
        }
        if (encrypted) frame = crypto.decryptMessage(key, frame, 4, frame.size - 12)
        if (control and ACK_REQUIRED != 0) reply(byteArrayOf(0x00, TO_PHONE, 0, 1, value[2]))
        // A fragment with more to come carries the total size in its first two bytes.
        val more = control and MORE_FRAGMENTS != 0
        message.write(frame, if (more) 6 else 4, frame.size - if (more) 6 else 4)
        if (more) return
        val content = message.toByteArray().also { message.reset() }
        handle(value[0].toInt() and 0xFF, content, encrypted)
    }

    private fun handle(type: Int, content: ByteArray, encrypted: Boolean) {
        when (type) {
            0x04 -> securityMode = content.firstOrNull()?.toInt() ?: 0
            0x09 -> ssid = String(content)
            0x0D -> password = String(content)
            0x0C -> {
                val network = networks.firstOrNull { it.ssid == ssid }
                stationState = when {
                    network == null -> 1
                    network.password != null && network.password != password -> 2
                    else -> 0
                }
                connectedTo = network?.ssid?.takeIf { stationState == 0 }
            }
            0x10 -> { connectedTo = null; stationState = 1 }
            0x14 -> reply(byteArrayOf(0x3D, TO_PHONE, 0, 3, 1, stationState.toByte(), 0), encrypted)
            0x4D -> custom(content.firstOrNull()?.toInt() ?: -1, content.drop(1).toByteArray(), encrypted)
        }
    }

    private fun custom(subtype: Int, data: ByteArray, encrypted: Boolean) {
        when (subtype) {
            0x00 -> {
                // MAC, hardware (two parts), firmware (three parts), environment, provisioned.
                val details = mac.chunked(2).map { it.toInt(16).toByte() } + hardware.split(".").take(2).map { it.toByte() } +
                    firmware.split(".").take(3).map { it.toByte() } + listOf(environment.toByte(), if (userId != null) 1 else 0)
                reply(byteArrayOf(0x4D, TO_PHONE, 0, (details.size + 1).toByte(), 0x00) + details, encrypted)
            }
            0x05 -> {
                reply(byteArrayOf(0x4D, TO_PHONE, 0, 2, 0x05, 0), encrypted)
                networks.forEach { network ->
                    val signal = (network.signal * 0x7F / 100) or if (network.password != null) 0x80 else 0
                    val name = network.ssid.toByteArray()
                    reply(byteArrayOf(0x4D, TO_PHONE, 0, (name.size + 3).toByte(), 0x05, 1, signal.toByte()) + name, encrypted)
                }
                reply(byteArrayOf(0x4D, TO_PHONE, 0, 2, 0x05, 2), encrypted)
            }
            0x0A -> userId = String(data)
            0x10 -> environment = data.firstOrNull()?.toInt() ?: environment
            0x14, 0x15, 0x17, 0x1A -> certificates[CERTIFICATE_PARTS.getValue(subtype)] = String(data)
        }
    }

    /** Numbers the frame, secures it when the request was encrypted, and sends it on the notify characteristics. */
    private fun reply(frame: ByteArray, secure: Boolean = false) {
        frame[2] = (sequence++).toByte()
        var out = frame
        if (secure) {
            out[1] = (out[1].toInt() or ENCRYPTED or CHECKSUM).toByte()
            out = crypto.encryptMessage(key, out, 4, out.size)
            out += crypto.calculateChecksum(out, 2, out.size)
        }
        notify(notifyV1, out)
        notify(notifyV2, out)
    }

    private companion object {
        const val ENCRYPTED = 0x01
        const val CHECKSUM = 0x02
        const val TO_PHONE: Byte = 0x04
        const val ACK_REQUIRED = 0x08
        const val MORE_FRAGMENTS = 0x10
        val CERTIFICATE_PARTS = mapOf(0x14 to "rootCa", 0x15 to "certificate", 0x17 to "privateKey", 0x1A to "certificateId")
    }
}
