/*
 * Builds the log writer: a NoOpLogWriter, wrapped in LogWriterWrapper only when a config is given.
 */
package unnamed

interface LogWriter : LogHandler, LogSink {

    companion object {
        fun create(internalLogger: InternalLogger, logConfig: LogConfig?): LogWriter {
            val writer: LogWriter = NoOpLogWriter(internalLogger)
            // A null config returns the bare writer.
            return logConfig?.let { LogWriterWrapper(it, writer, internalLogger) } ?: writer
        }
    }
}
