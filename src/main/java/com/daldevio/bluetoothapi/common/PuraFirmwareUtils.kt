/*
 * Gathers firmware helpers: an AWS capability check against version thresholds, a bit-mask test,
 * and wrappers that turn MAC address and firmware version strings into key material and hand key
 * generation, encryption, decryption and checksum work to an injected CryptoHelper. The helper is
 * resolved lazily through Koin on first use, so a CryptoHelper binding must be registered before
 * any crypto or checksum function runs.
 */
package com.daldevio.bluetoothapi.common

import com.daldevio.base.entities.DiffuserVersion
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber
import unnamed.AwsVersionThresholds
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey

object PuraFirmwareUtils : KoinComponent {
    private val cryptoHelper by inject<CryptoHelper>()

    /**
     * Firmware version is checked first and hardware version is the fallback, so either one
     * meeting its threshold is enough; any exception while comparing is logged and counts as not
     * enabled.
     */
    fun isFirmwareAwsEnabled(fwVersion: DiffuserVersion?, hwVersion: DiffuserVersion?): Boolean {
        return try {
            if (fwVersion != null && fwVersion >= AwsVersionThresholds.minFirmwareVersion()) {
                true
            } else if (hwVersion != null && hwVersion >= AwsVersionThresholds.minHardwareVersion()) {
                true
            } else {
                false
            }
        } catch (e: Exception) {
            Timber.e("Error when computing firmware version $fwVersion")
            false
        }
    }

    // A zero mask only matches when no flag is set.
    internal fun Int.checkWithByte(byteToCompare: Int): Boolean {
        // A nonzero mask matches only when all of its bits are set, e.g. 6 with mask 4 gives 6 and
        // 4 = 4, so true.
        return if (byteToCompare != 0) {
            (this and byteToCompare) == byteToCompare
        } else {
            this == 0
        }
    }

    /**
     * The last two bytes hold the checksum, computed over offset up to size minus two and compared
     * byte by byte; responses shorter than six bytes are rejected outright.
     */
    internal fun isChecksumValid(response: ByteArray, offset: Int = 0): Boolean {
        val responseLength = response.size
        if (responseLength < 6) {
            return false
        }
        val checksum = calculateChecksum(response, offset, responseLength - 2)
        return checksum[0] == response[responseLength - 2] && checksum[1] == response[responseLength - 1]
    }

    internal fun generateSecretKey(
        deviceMacAddress: String,
        fwVersion: String,
        customId: ByteArray
    ): SecretKey {
        val macAddressInBytes = extractDeviceMacAddressBytes(deviceMacAddress)
        val fwVersionBytes = extractFwVersionBytes(fwVersion)
        return cryptoHelper.generateSecretKey(macAddressInBytes, fwVersionBytes, customId)
    }

    // Collects bytes from the least significant one upwards and stops at the first zero byte.
    private fun extractDeviceMacAddressBytes(deviceMacAddress: String): ByteArray {
        val noOfBits = 8

        val deviceMacAsLong = java.lang.Long.parseLong(deviceMacAddress, 16)
        val bytes = mutableListOf<Byte>()
        var byteValueAsLong = deviceMacAsLong and 0xff
        var shiftedBy = 0
        // Bytes are prepended, so the result is most significant first: "A1B2" gives B2, then A1
        // is put in front, then zero ends the loop, yielding [0xA1, 0xB2]; a zero value still
        // yields one zero byte.
        do {
            bytes.add(0, byteValueAsLong.toByte())
            shiftedBy += noOfBits
            byteValueAsLong = (deviceMacAsLong shr shiftedBy) and 0xff
        } while (byteValueAsLong != 0L)
        return bytes.toByteArray()
    }

    private fun extractFwVersionBytes(swVersion: String): ByteArray {
        return swVersion.split(".").drop(2).map { it.toByte() }.toByteArray()
    }

    internal fun encryptMessage(
        secretKey: SecretKey,
        message: ByteArray,
        start: Int,
        end: Int
    ): ByteArray {
        return cryptoHelper.encryptMessage(secretKey, message, start, end)
    }

    /**
     * Redeclares the checked exceptions so Java callers get the same contract as
     * CryptoHelper.decryptMessage.
     */
    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    internal fun decryptMessage(
        secretKey: SecretKey,
        response: ByteArray,
        start: Int,
        end: Int
    ): ByteArray {
        return cryptoHelper.decryptMessage(secretKey, response, start, end)
    }

    internal fun calculateChecksum(message: ByteArray, start: Int, end: Int): ByteArray {
        return cryptoHelper.calculateChecksum(message, start, end)
    }
}
