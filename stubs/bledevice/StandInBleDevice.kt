// Stand-in for a Bluetooth LE peripheral under Robolectric (the device's side of the radio): what it advertises, the GATT services it offers and the notifications it sends back. A stand-in, not a firmware.
package standin.bledevice

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.os.SystemClock
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * One device: [address] is its Bluetooth address, [name] the name it advertises. The phone's BluetoothGatt gets the
 * same [services] objects (one process), so a read returns what the device last set. Writes reach [onWrite] on the
 * device's own thread, after the phone has had its write callback, as on a radio.
 */
abstract class StandInBleDevice(val address: String, name: String) {

    /** The name it advertises; a restart may change it ([restartIn]). */
    @Volatile var name: String = name
        private set

    /** Told when the device restarts advertising anew (BleRadio then lets scans find the new advertisement). */
    @Volatile var onRestart: (() -> Unit)? = null

    abstract val services: List<BluetoothGattService>
    protected abstract val advertisedService: UUID
    protected abstract val manufacturerId: Int
    protected abstract fun manufacturerData(): ByteArray
    protected abstract fun onWrite(characteristic: BluetoothGattCharacteristic, value: ByteArray)
    /** A new link: the device starts its per-link state (on its own thread). */
    protected open fun onConnected() {}

    private val radio = Executors.newSingleThreadScheduledExecutor { Thread(it, "standin-ble-$name").apply { isDaemon = true } }
    @Volatile private var gatt: BluetoothGatt? = null
    @Volatile private var phone: BluetoothGattCallback? = null
    private val subscribed = mutableSetOf<UUID>()
    private val writes = ArrayDeque<Pair<BluetoothGattCharacteristic, ByteArray>>()

    /** ATT payload the link carries: the negotiated MTU less the 3-byte header. */
    @Volatile protected var payloadSize = 20
        private set

    /** Whether the phone has turned on notifications of [characteristic]. */
    fun isSubscribed(characteristic: UUID): Boolean = synchronized(subscribed) { characteristic in subscribed }

    /** The advertising data: flags, complete name, the 128-bit service UUID and the manufacturer data. */
    fun advertisement(): ByteArray {
        val uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(advertisedService.leastSignificantBits).putLong(advertisedService.mostSignificantBits).array()
        val data = manufacturerData()
        return byteArrayOf(2, 0x01, 0x06) +
            byteArrayOf((name.length + 1).toByte(), 0x09) + name.toByteArray() +
            byteArrayOf(17, 0x07) + uuid +
            byteArrayOf((data.size + 3).toByte(), 0xFF.toByte(), manufacturerId.toByte(), (manufacturerId shr 8).toByte()) + data
    }

    fun scanResult(device: BluetoothDevice): ScanResult =
        ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -48, SystemClock.elapsedRealtimeNanos())

    /**
     * The phone opened a GATT link: returns the callback the link reports through. It passes every event on to the
     * phone's [callback] and lets the device see the writes, subscriptions, MTU and disconnection.
     */
    fun accept(link: BluetoothGatt, callback: BluetoothGattCallback): BluetoothGattCallback {
        gatt = link
        phone = callback
        synchronized(subscribed) { subscribed.clear() }
        radio.execute(::onConnected)
        return object : BluetoothGattCallback() {
            override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) gatt = null
                callback.onConnectionStateChange(g, status, newState)
            }
            override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = callback.onServicesDiscovered(g, status)
            override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) {
                if (status == BluetoothGatt.GATT_SUCCESS) payloadSize = mtu - 3
                callback.onMtuChanged(g, mtu, status)
            }
            @Deprecated("") override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) =
                callback.onCharacteristicRead(g, c, status)
            override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray, status: Int) =
                callback.onCharacteristicRead(g, c, value, status)
            override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                // Queued in the order written, also when the phone writes the next packet from within its callback.
                synchronized(writes) { writes.addLast(c to (c.value?.copyOf() ?: ByteArray(0))) }
                callback.onCharacteristicWrite(g, c, status)
                radio.execute { synchronized(writes) { writes.removeFirst() }.let { (written, value) -> onWrite(written, value) } }
            }
            @Deprecated("") override fun onDescriptorRead(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) =
                callback.onDescriptorRead(g, d, status)
            override fun onDescriptorRead(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int, value: ByteArray) =
                callback.onDescriptorRead(g, d, status, value)
            override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
                synchronized(subscribed) {
                    if (d.value?.contentEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE) != false) subscribed -= d.characteristic.uuid
                    else subscribed += d.characteristic.uuid
                }
                callback.onDescriptorWrite(g, d, status)
            }
            override fun onReadRemoteRssi(g: BluetoothGatt, rssi: Int, status: Int) = callback.onReadRemoteRssi(g, rssi, status)
            override fun onPhyUpdate(g: BluetoothGatt, txPhy: Int, rxPhy: Int, status: Int) = callback.onPhyUpdate(g, txPhy, rxPhy, status)
            override fun onPhyRead(g: BluetoothGatt, txPhy: Int, rxPhy: Int, status: Int) = callback.onPhyRead(g, txPhy, rxPhy, status)
            override fun onReliableWriteCompleted(g: BluetoothGatt, status: Int) = callback.onReliableWriteCompleted(g, status)
        }
    }

    /** Sends [value] on [characteristic] if the phone subscribed to it; the characteristic keeps it for reads. */
    protected fun notify(characteristic: BluetoothGattCharacteristic, value: ByteArray) {
        characteristic.value = value
        val link = gatt ?: return
        if (synchronized(subscribed) { characteristic.uuid in subscribed }) phone?.onCharacteristicChanged(link, characteristic, value)
    }

    /**
     * [millis] ms from now, on its own thread, the device restarts (e.g. into its bootloader and back): it advertises as [name]
     * and drops the link it has now, if the phone has not closed it meanwhile (a link the phone opens later is to the restarted device).
     */
    protected fun restartIn(millis: Long, name: String) {
        val link = gatt
        radio.schedule({ this.name = name; onRestart?.invoke(); if (gatt === link) dropLink() }, millis, TimeUnit.MILLISECONDS)
    }

    /** The device drops the link on its side (e.g. to restart). */
    protected fun dropLink() {
        val link = gatt ?: return
        gatt = null
        phone?.onConnectionStateChange(link, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED)
    }

    protected companion object {
        val CLIENT_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        fun characteristic(uuid: UUID, properties: Int): BluetoothGattCharacteristic =
            BluetoothGattCharacteristic(uuid, properties, BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE).apply {
                if (properties and (BluetoothGattCharacteristic.PROPERTY_NOTIFY or BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0)
                    addDescriptor(BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
            }

        fun service(uuid: UUID, vararg characteristics: BluetoothGattCharacteristic) =
            BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply { characteristics.forEach(::addCharacteristic) }
    }
}
