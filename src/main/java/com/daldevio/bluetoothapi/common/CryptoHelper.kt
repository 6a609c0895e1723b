/*
 * Declares the crypto operations the Bluetooth layer relies on: deriving a secret key from device
 * id, software version and custom id bytes, encrypting and decrypting a range of a message, and
 * computing a checksum over a range. Only decryption declares checked JCE exceptions, so Java
 * callers must handle those for it alone.
 */
package com.daldevio.bluetoothapi.common

import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey

interface CryptoHelper {

    fun generateSecretKey(
        deviceId: ByteArray,
        swVersion: ByteArray,
        customId: ByteArray
    ): SecretKey

    fun encryptMessage(
        secretKey: SecretKey,
        message: ByteArray,
        start: Int,
        end: Int
    ): ByteArray

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun decryptMessage(
        secretKey: SecretKey,
        message: ByteArray,
        start: Int,
        end: Int
    ): ByteArray

    fun calculateChecksum(
        message: ByteArray,
        start: Int,
        end: Int
    ): ByteArray
}
