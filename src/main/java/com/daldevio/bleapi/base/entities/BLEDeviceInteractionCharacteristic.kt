/*
 * Wraps a raw GATT characteristic in a type that says what can be done with it: read it, write to
 * it, or subscribe to it. Readable, Empty, Notifiable and Indicatable have private constructors
 * and are built through companion invoke functions. These check the characteristic's property
 * flags and return null when the action is not supported. Writing takes two steps: Empty fixes the
 * write type, and withData pairs it with a payload. A later setData then copies that payload into
 * the characteristic that all the wrappers share.
 */
package com.daldevio.bleapi.base.entities

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import com.daldevio.bleapi.base.utility.isIndicatable
import com.daldevio.bleapi.base.utility.isNotifiable
import com.daldevio.bleapi.base.utility.isReadable
import com.daldevio.bleapi.base.utility.isWritable
import java.util.UUID

sealed interface BLEDeviceInteractionCharacteristic  {

    val internal: BluetoothGattCharacteristic

    class Readable private constructor(override val internal: BluetoothGattCharacteristic) : BLEDeviceInteractionCharacteristic {

        companion object {
            /**
             * Returns null instead of throwing when the characteristic lacks the read property.
             * takeIf runs on the companion object here, so only its predicate decides the result.
             */
            operator fun invoke(characteristic: BluetoothGattCharacteristic): Readable? {
                val readableCharacteristic = Readable(characteristic)

                return takeIf { readableCharacteristic.internal.isReadable }?.let { readableCharacteristic }
            }
        }
    }

    sealed interface Writable : BLEDeviceInteractionCharacteristic {

        class Empty private constructor(override val internal: BluetoothGattCharacteristic) : Writable {

            companion object {
                operator fun invoke(
                    characteristic: BluetoothGattCharacteristic,
                    writeType : BLEDeviceWriteType = BLEDeviceWriteType.WRITE_TYPE_DEFAULT
                ): Empty? {
                    // The write type is set on the passed characteristic before the writable
                    // check. It stays changed even when this function returns null.
                    val writableCharacteristic = Empty(characteristic.apply {
                        writeType.intValue.run(characteristic::setWriteType)
                    })

                    return takeIf { writableCharacteristic.internal.isWritable }?.let { writableCharacteristic }
                }
            }

            /**
             * Both overloads wrap this Empty's characteristic, so calling setData on one Data
             * object overwrites any value set through another.
             */
            fun withData(data: ByteArray): ByteArrayData = Data(this, data)

            fun withData(data: Int): IntData = Data(this, data)
        }

        sealed interface Data : Writable {

            companion object {
                operator fun invoke(
                    empty : Empty,
                    data: ByteArray
                ): ByteArrayData = ByteArrayData(empty, data)
                operator fun invoke(
                    empty : Empty,
                    data: Int
                ): IntData = IntData(empty, data)
            }

            fun setData()
        }

        class ByteArrayData(
            empty: Empty,
            val data: ByteArray
        ) : Data {
            override val internal: BluetoothGattCharacteristic = empty.internal

            override fun setData() {
                internal.value = data
            }
        }

        class IntData(empty : Empty, val data: Int) : Data {
            override val internal: BluetoothGattCharacteristic = empty.internal

            override fun setData() {
                // Stores the low 16 bits little-endian at offset 0. For example, 300 becomes the
                // bytes 0x2C, 0x01.
                internal.setValue(data, BluetoothGattCharacteristic.FORMAT_UINT16, 0)
            }
        }
    }

    sealed interface Subscribable : BLEDeviceInteractionCharacteristic {
        val descriptor: BluetoothGattDescriptor

        class Indicatable private constructor(
            override val internal: BluetoothGattCharacteristic,
            override val descriptor: BluetoothGattDescriptor
        ) : Subscribable {

            companion object {
                // Client Characteristic Configuration descriptor
                operator fun invoke(characteristic: BluetoothGattCharacteristic): Indicatable? = characteristic.getDescriptor(
                    UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
                )?.takeIf {characteristic.isIndicatable }?.run {
                    // This sets only the descriptor's local value. Indications are switched on at
                    // the device only when this descriptor is later written.
                    value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                    Indicatable(characteristic, this)
                }
            }
        }

        class Notifiable private constructor(
            override val internal: BluetoothGattCharacteristic,
            override val descriptor: BluetoothGattDescriptor
        ) : Subscribable {

            companion object {
                // Client Characteristic Configuration descriptor
                operator fun invoke(characteristic: BluetoothGattCharacteristic): Notifiable? = characteristic.getDescriptor(
                    UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
                )?.takeIf {characteristic.isNotifiable }?.run {
                    value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        Notifiable(characteristic, this)
                    }
            }
        }

        companion object {
            /**
             * Notification is preferred when a characteristic supports both. Indicatable is tried
             * only if Notifiable yields null, and both return null when the configuration
             * descriptor is missing.
             */
            operator fun invoke(characteristic: BluetoothGattCharacteristic): Subscribable? = Notifiable(characteristic) ?: Indicatable(characteristic)
        }
    }
}
