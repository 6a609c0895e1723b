package unnamed

import android.os.Build
import android.util.Log

internal class TagLogger
/**
 * Creates a new Logger wrapper using the provided tag and predicate.
 */
    (
    private val tag: String,
    private val predicate: (Int) -> Boolean = { true }
) {
    companion object {
        /**
         * Max tag length for pre-N is 23 chars.
         */
        private const val MAX_TAG_LENGTH = 23
    }

    fun isLoggable(logLevel: Int) = predicate(logLevel)

    fun logMessage(logLevel: Int, message: String, throwable: Throwable?) {
        // The predicate decides per level; the default accepts every level.
        if (!isLoggable(logLevel)) {
            return
        }
        val localTag = truncatedTag()
        Log.println(logLevel, localTag, message)
        if (throwable != null) {
            // The stack trace goes out as a second entry with the same level and tag.
            Log.println(logLevel, localTag, Log.getStackTraceString(throwable))
        }
    }

    /**
     * Return truncated tag if tag length is at least [MAX_TAG_LENGTH]
     * and OS version is earlier than Android Nougat.
     */
    fun truncatedTag() = if (tag.length >= MAX_TAG_LENGTH && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        // Cut to the first 23 chars; from N onward the full tag is kept.
        tag.substring(0, MAX_TAG_LENGTH)
    } else tag
}
