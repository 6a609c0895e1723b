// The Robolectric side of the stand-in Bluetooth devices of stubs/bledevice: puts them in reach of the phone's Bluetooth adapter through Robolectric's Bluetooth shadows. Lives with the tests because Robolectric is a test dependency.
package standin.bledevice

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanSettings
import android.content.Context
import org.robolectric.Shadows.shadowOf

object BleRadio {
    /**
     * Turns the adapter on; each of [devices] is then found by a scan and accepts a GATT link: a new link sees its
     * services and reports connected, and the phone's Bluetooth manager lists it as connected.
     */
    fun install(context: Context, vararg devices: StandInBleDevice) {
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val adapter = manager.adapter
        shadowOf(adapter).setEnabled(true)
        devices.forEach { standIn ->
            val device = adapter.getRemoteDevice(standIn.address)
            shadowOf(device).setName(standIn.name)
            shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE)
            shadowOf(device).setGattConnectionInterceptor { gatt ->
                val link = shadowOf(gatt)
                standIn.services.forEach { service ->
                    link.addDiscoverableService(service)
                    service.characteristics.forEach(link::allowCharacteristicNotification)
                }
                link.setGattCallback(standIn.accept(gatt, link.gattCallback))
                link.notifyConnection(standIn.address)
                // The phone now lists the device among its connected GATT devices.
                shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device)
            }
            shadowOf(adapter.bluetoothLeScanner).addScanResult(standIn.scanResult(device))
            // Restarted under another name (e.g. into its bootloader), it is found by that name from then on.
            standIn.onRestart = {
                shadowOf(device).setName(standIn.name)
                shadowOf(adapter.bluetoothLeScanner).addScanResult(standIn.scanResult(device))
            }
        }
    }

    /**
     * One more advertisement of each of [devices] to the scans that run now (Robolectric delivers a device once, when a
     * scan starts; a real device goes on advertising, and a scan that hears nothing for a while gives up).
     */
    fun advertise(context: Context, vararg devices: StandInBleDevice) {
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter.bluetoothLeScanner).activeScans.mapNotNull { it.scanCallback() }.forEach { scan ->
            devices.forEach { scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, it.scanResult(adapter.getRemoteDevice(it.address))) }
        }
    }
}
