/*
 * Formats dates as UTC timestamps with millisecond precision. Each thread gets its own
 * SimpleDateFormat, because that class is not thread-safe.
 */
package unnamed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

abstract class IsoTimestampFormatter {
    companion object {
        private val formatters = object : ThreadLocal<SimpleDateFormat>() {
            override fun initialValue(): SimpleDateFormat {
                // Because the zone is fixed to UTC, the zzz pattern prints "UTC", which format
                // then rewrites. Locale.ROOT keeps the output independent of the device locale.
                return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SSSzzz", Locale.ROOT).apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                }
            }
        }

        fun formatNow(): String = format(Date())

        // The zone is printed as "UTC"; ISO 8601 uses "Z" instead
        fun format(date: Date): String = formatters.get().format(date).replace("UTC", "Z")
    }
}
