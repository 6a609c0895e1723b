/*
 * Builds a SetDiffuserNameWriteCommandInfo on the ON_BOARDING_COMMAND characteristic of a
 * NOT_ONBOARDED service created in memory. Its request is CBOR-encoded with CBORHelperImpl and cut
 * by BLEDeviceDataProcessorImpl into fragments of 19 data bytes each. The test checks the one-byte
 * prefix on every fragment. It then strips the prefixes, joins the rest in order and decodes it
 * with Jackson's CBORMapper to confirm the map the device reads.
 */
package com.daldevio.bleapi.car.services

import android.app.Application
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import com.daldevio.bleapi.base.BLEDeviceDataProcessorImpl
import com.daldevio.bleapi.base.cbor.CBORHelperImpl
import com.daldevio.bleapi.base.entities.BLEDeviceInteractionCharacteristic
import com.daldevio.bleapi.car.entities.BLECarDiffuserNotOnboardedCharacteristicUUID
import com.daldevio.bleapi.car.entities.BLECarDiffuserServiceUUID
import com.fasterxml.jackson.dataformat.cbor.databind.CBORMapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A car-diffuser command on its way to the device: CBOR-encoded, cut into prefixed MTU-sized fragments. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CarCommandEncodingTest {

    @Test
    fun renameCommandIsCborEncodedAndFragmentedByMtu() {
        // The characteristic is given the write property and write permission, and it is the
        // characteristic the command and the writable wrapper below both use.
        val gattCharacteristic = BluetoothGattCharacteristic(
            BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_COMMAND.value,
            BluetoothGattCharacteristic.PROPERTY_WRITE,
            BluetoothGattCharacteristic.PERMISSION_WRITE
        )
        // No connection is involved: the service and characteristic are plain platform objects
        // built in memory.
        val service = BLECarDiffuserNotOnboardedService(
            service = BluetoothGattService(BLECarDiffuserServiceUUID.NOT_ONBOARDED.value, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        )
        // A 30-character name makes the encoded map long enough to need at least three 19-byte
        // fragments.
        val command = SetDiffuserNameWriteCommandInfo(
            BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic(characteristic = gattCharacteristic, serviceInfo = service),
            diffuserName = "Weekend road trip car diffuser"
        )

        val encoded = CBORHelperImpl().encode(command.commandRequest)
        val processor = BLEDeviceDataProcessorImpl()
        // Writable.Empty returns a nullable value, and !! turns a null into a test failure.
        val writable = BLEDeviceInteractionCharacteristic.Writable.Empty(gattCharacteristic)!!
        // 19 is the data size per fragment; the one prefix byte on each fragment gives the 20-byte
        // ceiling checked below.
        val fragments = processor.fragment(writable, encoded, 19)
            .map { (it as BLEDeviceInteractionCharacteristic.Writable.ByteArrayData).data }

        // Each fragment is one prefix byte + at most 19 data bytes: START, CONTINUATION numbered in the upper nibble, END.
        assertTrue(fragments.size >= 3)
        assertTrue(fragments.all { it.size <= 20 })
        assertEquals(0x01.toByte(), fragments.first()[0])
        // Middle fragments are numbered from 0 in the upper nibble, with 0x02 in the lower: the
        // second fragment starts 0x02, the third 0x12, the fourth 0x22.
        fragments.drop(1).dropLast(1).forEachIndexed { index, fragment ->
            assertEquals(((index shl 4) or 0x02).toByte(), fragment[0])
        }
        assertEquals(0x03.toByte(), fragments.last()[0])

        // Without the prefix bytes, the fragments in order are the CBOR map the device reads.
        val joined = fragments.flatMap { it.drop(1) }.toByteArray()
        // Decoding to a plain Map makes the comparison independent of key order; cmd 16 is the
        // value this command puts into its request.
        val request = CBORMapper().readValue(joined, Map::class.java)
        assertEquals(mapOf("name" to "Weekend road trip car diffuser", "cmd" to 16), request)
    }
}
