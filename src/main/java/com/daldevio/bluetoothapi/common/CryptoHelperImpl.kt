package com.daldevio.bluetoothapi.common

import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.koin.core.annotation.Single

/**
 * BluFi frame security: an AES key derived from the device id, firmware version and the random
 * data the device advertises; payloads sealed with AES-GCM, the 12-byte IV following the sealed
 * bytes; the BluFi CRC-16 checksum (CCITT polynomial 0x1021, low byte first).
 */
@Single(binds = [CryptoHelper::class])
class CryptoHelperImpl : CryptoHelper {

    private val random = SecureRandom()

    override fun generateSecretKey(deviceId: ByteArray, swVersion: ByteArray, customId: ByteArray): SecretKey =
        SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(deviceId + swVersion + customId), "AES")

    /**
     * Returns the bytes before [start] as they are, then bytes [start]..[end] sealed, then the IV.
     */
    override fun encryptMessage(secretKey: SecretKey, message: ByteArray, start: Int, end: Int): ByteArray {
        val iv = ByteArray(IV_SIZE).also(random::nextBytes)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, GCMParameterSpec(TAG_BITS, iv))
        return message.copyOfRange(0, start) + cipher.doFinal(message, start, end - start) + iv
    }

    /**
     * Opens bytes [start]..[end] with the IV that follows them; returns the bytes before [start]
     * followed by the plain payload.
     */
    override fun decryptMessage(secretKey: SecretKey, message: ByteArray, start: Int, end: Int): ByteArray {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, secretKey, GCMParameterSpec(TAG_BITS, message, end, IV_SIZE))
        return message.copyOfRange(0, start) + cipher.doFinal(message, start, end - start)
    }

    override fun calculateChecksum(message: ByteArray, start: Int, end: Int): ByteArray {
        var crc = 0xFFFF
        for (index in start until end) {
            crc = crc xor ((message[index].toInt() and 0xFF) shl 8)
            repeat(8) {
                crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1
            }
            crc = crc and 0xFFFF
        }
        crc = crc.inv() and 0xFFFF
        return byteArrayOf(crc.toByte(), (crc shr 8).toByte())
    }

    private companion object {
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val IV_SIZE = 12
        const val TAG_BITS = 128
    }
}
