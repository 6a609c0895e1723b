package com.daldevio.bluetoothapi.blufi

import com.daldevio.bluetoothapi.common.CryptoHelper
import com.daldevio.bluetoothapi.common.CryptoHelperImpl
import com.daldevio.bluetoothapi.common.entity.exception.BleFrameErrorException
import com.daldevio.bluetoothapi.common.entity.exception.FrameInvalidChecksumException
import io.reactivex.Observable
import javax.crypto.spec.SecretKeySpec
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

/** BluFi frames as the Wi-Fi setup sends and reads them: fragments, sequence numbers, checksum and encryption. */
class BlufiFramingTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun longDataIsSplitIntoNumberedFragmentsThatJoinBackToTheData() {
        BlufiFrames.init()
        val cert = "-----BEGIN CERTIFICATE-----MII" // 30 bytes, sent in 14-byte parts

        val frames = BlufiFrames.createFrameSendTempCert(cert).map { build -> build(null) }

        assertEquals(3, frames.size)
        frames.forEachIndexed { index, frame ->
            assertEquals(BlufiFrameType.CUSTOM_DATA.byte, frame[0])
            assertEquals("sequence", index.toByte(), frame[2])
            assertEquals("length byte counts the bytes after the 4-byte header", frame.size - 4, frame[3].toInt())
        }
        // ACK required on all; more-fragments on all but the last.
        assertEquals(listOf<Byte>(0x18, 0x18, 0x08), frames.map { it[1] })
        // First and middle carry the total size (data + sub type = 31, LSB first); only the first the sub type.
        assertEquals(31.toByte(), frames[0][4]); assertEquals(0.toByte(), frames[0][5])
        assertEquals(31.toByte(), frames[1][4]); assertEquals(0.toByte(), frames[1][5])
        assertEquals(BlufiFrameType.CD_SEND_TEMP_CERT.byte, frames[0][6])
        val joined = frames[0].drop(7) + frames[1].drop(6) + frames[2].drop(4)
        assertEquals(cert, String(joined.toByteArray()))
        assertEquals("next frame takes sequence 3", 3.toByte(), BlufiFrames.getLastSequence())

        // The device's ACK names the sequence it acknowledges at index 4.
        val ackOfSecond = byteArrayOf(BlufiFrameType.ACK.byte, 0x04, 7, 1, 1)
        assertTrue(isBlufiAckFromFrame(1, ackOfSecond))
        assertFalse(isBlufiAckFromFrame(2, ackOfSecond))
    }

    @Test
    fun securedFrameIsEncryptedAndChecksummedAndDecodedBackOrRejected() {
        startKoin { modules(module { single<CryptoHelper> { CryptoHelperImpl() } }) }
        val key = SecretKeySpec(ByteArray(16) { it.toByte() }, "AES")
        BlufiFrames.init()

        val frame = BlufiFrames.createFrameControlStatusLed(4)(key)

        // Encryption + checksum flags set next to ACK; the plain payload (sub type 6, 4 * 25.5 = 102) is not readable.
        assertEquals(0x0B.toByte(), frame[1])
        assertFalse(frame[4] == BlufiFrameType.CD_CONTROL_STATUS_LED.byte && frame[5] == 102.toByte())

        // The same frame coming from the device (direction bit set; the checksum covers sequence onward).
        val fromDevice = frame.copyOf().also { it[1] = (it[1].toInt() or 0x04).toByte() }
        val decoded = Observable.just(fromDevice).compose(applyBlufiResponseDecoder(key)).blockingFirst()
        assertArrayEquals(byteArrayOf(0x4D, 0x0F, 0, 2, 6, 102), decoded)

        val corrupted = fromDevice.copyOf().also { it[6] = (it[6] + 1).toByte() }
        Observable.just(corrupted).compose(applyBlufiResponseDecoder(key)).test()
            .assertError(FrameInvalidChecksumException::class.java)

        val errorFrame = byteArrayOf(73, 0x04, 1, 1, 3)
        Observable.just(errorFrame).compose(applyBlufiResponseDecoder(key)).test()
            .assertError(BleFrameErrorException::class.java)
    }
}
