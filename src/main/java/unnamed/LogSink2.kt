/*
 * Builds a log sink: a bare DefaultLogSink when no config is given, otherwise a ConfiguredLogSink
 * that wraps it with that config.
 */
package unnamed

/**
 * An interface for handling log messages.
 */
internal interface LogSink2 : LogHandler, LogSinkWriter{
  companion object {
    fun createLogger(
      internalLogger: InternalLogger,
      logConfig: LogConfig?
    ): LogSink2 {
      val sink = DefaultLogSink(internalLogger)
      return when {
        logConfig != null -> ConfiguredLogSink(logConfig, sink, internalLogger)
        else -> sink
      }
    }
  }

}
