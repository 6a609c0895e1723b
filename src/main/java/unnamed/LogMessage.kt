package unnamed

import java.util.Date

/**
 * Represents a log message in the logging system.
 * @property kind The kind of log message.
 * @property message The content of the log message.
 * @property dateTime The date and time when the log message was created.
 */
data class LogMessage(val kind: LogKind, val message: String, val dateTime: Date = Date())
