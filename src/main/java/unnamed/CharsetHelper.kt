package unnamed

import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

/**
 * Centralizes charset fallback logic for media types.
 */
object CharsetHelper {

    /**
     * Resolves the charset declared by [mediaType], defaulting to UTF-8 when unspecified.
     *
     * @param mediaType media type to resolve (nullable)
     * @return configured charset when present, otherwise UTF-8
     */
    @JvmStatic
    fun resolveCharset(mediaType: MediaTypes?): Charset {
        // A null mediaType and a null result from charset(null) both fall back to UTF-8.
        return mediaType?.charset(null) ?: StandardCharsets.UTF_8
    }
}
