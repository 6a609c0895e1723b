/*
 * Bridges java.util.logging to LumberDispatcher: each published record goes on with its logger
 * name, mapped level, message and throwable, while flush and close do nothing.
 */
package unnamed

import java.util.logging.Handler
import java.util.logging.LogRecord

class Java2KmLumberyard : Handler() {
    override fun publish(record: LogRecord) {
        LumberDispatcher.log(
            tag = record.loggerName,
            level = toLevel(record),
            message = record.message,
            throwable = record.thrown,
        )
    }

    override fun flush() {}
    override fun close() {}
    companion object {
        @JvmField val instance = Java2KmLumberyard()
    }
}
