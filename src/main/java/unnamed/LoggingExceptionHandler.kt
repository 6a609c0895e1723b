/*
 * Coroutine exception handler that passes each uncaught exception to AppLogger.
 */
package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class LoggingExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val logcues: AppLogger,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The original throwable is wrapped as the cause of a new Exception, so logThrowable
        // always receives an Exception.
        logcues.logThrowable(Exception(exception))
    }
}
