package unnamed

import android.os.ParcelUuid
import com.daldevio.bluetoothbase.FirmwareConstants
import java.util.UUID

/**
 * Write characteristic of the BluFi service (the ESP BluFi default, 0xFF01).
 */
val PURA_BLUFI_WRITE_UUID: UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb")

/**
 * Services and characteristics the home diffusers advertise for BluFi set-up. The BluFi service
 * (0xFFFF) with write 0xFF01 and notify 0xFF02 is the ESP BluFi default; the CBOR service is the
 * home V2 service of FirmwareConstants. The test, Cordy and CBOR-notify UUIDs are not given by the
 * firmware constants and follow the same numbering.
 */
object BleUuids {
    fun packIotServiceUuid(): ParcelUuid = ParcelUuid.fromString(FirmwareConstants.PURA_BLUFI_V1_WALL_SERVICE_UUID)
    fun packIotCborServiceUuid(): ParcelUuid = ParcelUuid.fromString(FirmwareConstants.PURA_BLUFI_V2_HOME_SERVICE_UUID)
    fun packIotTestServiceUuid(): ParcelUuid = ParcelUuid.fromString("0000fffe-0000-1000-8000-00805f9b34fb")
    fun cordyServiceUuid(): ParcelUuid = ParcelUuid.fromString("0000fff0-0000-1000-8000-00805f9b34fb")
    fun defaultWriteCharacteristicUuid(): UUID = PURA_BLUFI_WRITE_UUID
    fun defaultNotifyCharacteristicUuid(): UUID = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb")
    fun cborNotifyCharacteristicUuid(): UUID = UUID.fromString("0000ff03-0000-1000-8000-00805f9b34fb")
    fun cordyWriteCharacteristicUuid(): UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")
    fun cordyNotifyCharacteristicUuid(): UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb")
}
