package unnamed

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyStore
import javax.crypto.KeyGenerator

/**
 * The master key of the encrypted preferences: an AES-256 GCM key kept in the Android key store.
 */
object MasterKeyUtils {
    const val KEY_STORE = "AndroidKeyStore"

    val KEY_SPEC: KeyGenParameterSpec =
        KeyGenParameterSpec.Builder(
            "_androidx_security_master_key_",
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build()

    /**
     * Creates the key of [spec] unless the key store holds it already; returns its alias.
     */
    fun getOrCreate(spec: KeyGenParameterSpec): String {
        val keyStore = KeyStore.getInstance(KEY_STORE).apply { load(null) }
        if (!keyStore.containsAlias(spec.keystoreAlias)) {
            KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE).run {
                init(spec)
                generateKey()
            }
        }
        return spec.keystoreAlias
    }
}
