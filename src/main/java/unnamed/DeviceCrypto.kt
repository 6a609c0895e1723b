/*
 * Forwards encoding, encryption and decryption to a lazily resolved crypto service, and turns a
 * hex MAC string and a dotted firmware version into the byte inputs for key derivation.
 * verifyResponse checks a response's last two bytes against an encoding of it, and
 * isFirmwareSupported accepts either of two versions against its own minimum.
 */
package unnamed

import com.daldevio.base.entities.DiffuserVersion

import javax.crypto.SecretKey

object DeviceCrypto : KoinComponent {

    /**
     * Resolved from the Koin root scope on first use, so Koin must already be started when any
     * method here first touches the service.
     */
    private val cryptoService: CryptoService by lazy(DispatcherProvider2.default()) {
        getKoin().scopeRegistry.rootScope.get(CryptoService::class, null, null)
    }

    fun encode(message: ByteArray, fn: Int, blocks: Int): ByteArray {
        return cryptoService.encode(message, fn, blocks)
    }

    fun decrypt(secretKey: SecretKey, response: ByteArray, start: Int, end: Int): ByteArray {
        return cryptoService.decrypt(secretKey, response, start, end)
    }

    fun encrypt(secretKey: SecretKey, message: ByteArray, start: Int, end: Int): ByteArray {
        return cryptoService.encrypt(secretKey, message, start, end)
    }

    private fun hexToBytes(hex: String): ByteArray {
        val macLong = hex.toLong(16)
        val bytes = mutableListOf<Byte>()
        var current = macLong and 0xFF
        var right = 0
        // Inserts each byte at the front, so the output is big-endian; the do-while keeps at least
        // one byte, so "0" gives [0] and "1A2B" gives [0x1A, 0x2B].
        do {
            bytes.add(0, current.toByte())
            right += 8
            current = macLong shr right and 0xFF
        } while (current != 0L)
        return bytes.toByteArray()
    }

    private fun versionToBytes(version: String): ByteArray {
        return version
            .split(".")
            .drop(2)
            .map { it.toByte() }
            .toByteArray()
    }

    fun deriveSecretKey(deviceMacAddress: String, fwVersion: String, customId: ByteArray): SecretKey {
        val macBytes = hexToBytes(deviceMacAddress)
        val versionBytes = versionToBytes(fwVersion)
        return cryptoService.deriveSecretKey(macBytes, versionBytes, customId)
    }

    fun verifyResponse(response: ByteArray, start: Int): Boolean {
        val size = response.size
        if (size < 6) return false
        // The encoding covers size - 2 as its bound, and its first two bytes must equal the
        // response's final two bytes for the check to pass.
        val res = cryptoService.encode(response, start, size - 2)
        return (res[0] == response[size - 2]) && res[1] == response[size - 1]
    }

    fun isFirmwareSupported(fw60: DiffuserVersion?, fw61: DiffuserVersion?): Boolean {
        // A failing comparison is logged and treated as unsupported rather than propagated.
        try {
            if (fw60 != null && fw60 >= minFirmwareVersion) return true
            if (fw61 != null && fw61 >= minAltFirmwareVersion) return true
        } catch (ex: Exception) {
            AppLogger2.error("Error when computing firmware version $fw60")
        }
        return false
    }

}
