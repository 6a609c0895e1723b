package unnamed

import java.nio.charset.Charset

object BasicAuthEncoder {
    @JvmStatic
    fun encodeBasicCredentials(username: String, password: String, charset: Charset): String {
        // Example: user "a" and password "b" give "Basic YTpi".
        val credentials: String = "$username:$password"
        return "Basic ${ByteString.encodeString(credentials, charset).base64()}"
    }
}
