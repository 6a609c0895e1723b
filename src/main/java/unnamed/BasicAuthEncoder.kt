/*
 * Builds an HTTP Basic authorization value: "username:password" encoded in the given charset,
 * Base64-encoded, then prefixed with "Basic ".
 */
package unnamed

import java.nio.charset.Charset
import okio.ByteString.Companion.encode

object BasicAuthEncoder {
    @JvmStatic
    fun encodeBasicCredentials(username: String, password: String, charset: Charset): String {
        val credentials: String = "$username:$password"
        return "Basic ${credentials.encode(charset).base64()}"
    }
}
