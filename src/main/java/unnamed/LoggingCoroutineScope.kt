/*
 * Scope whose context adds a LoggingExceptionHandler, so uncaught coroutine failures reach the
 * given logger.
 */
package unnamed

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope

class LoggingCoroutineScope(logcues: AppLogger) : CoroutineScope {

    override val coroutineContext = gig.b(null)
        .plus(u56.c())
        .plus(LoggingExceptionHandler(CoroutineExceptionHandler, logcues))
}
