/*
 * Publishes log events to any collector of a shared flow. Each level method passes a coroutine to
 * CoroutineLauncher.launch in this scope, and that coroutine emits a LogEvent with the message,
 * its level and the current Date.
 */
package unnamed

import java.util.Date
import kotlin.coroutines.CoroutineContext

class AppLogger3(val dispatcher: IoDispatcher = AppDispatchers.io()) : CoroutineScope {
    /**
     * The scope's context is the injected dispatcher, so every launched emit runs on it.
     */
    override val coroutineContext: CoroutineContext = dispatcher
    private val events =
        Channels2.createSharedFlow<LogEvent>(15)
    val eventFlow: NotificationSharedFlow<LogEvent>
        get() = events

    fun debug(message: String) {
        CoroutineLauncher.launch(this@AppLogger3) {
            events.emit(
                LogEvent(
                    message,
                    LogLevel.DEBUG,
                    Date()
                )
            )
        }
    }

    fun error(message: String) {
        CoroutineLauncher.launch(this@AppLogger3) {
            events.emit(
                LogEvent(
                    message,
                    LogLevel.ERROR,
                    Date()
                )
            )
        }
    }

    fun logThrowable(throwable: Throwable) {
        // A Throwable with a null message is logged at ERROR level as the literal text "null",
        // because Kotlin's toString on a null String? returns "null".
        error(throwable.message.toString())
    }

    fun info(message: String) {
        CoroutineLauncher.launch(this@AppLogger3) {
            events.emit(
                LogEvent(
                    message,
                    LogLevel.INFO,
                    Date()
                )
            )
        }
    }

    fun warning(message: String) {
        CoroutineLauncher.launch(this@AppLogger3) {
            events.emit(
                LogEvent(
                    message,
                    LogLevel.WARNING,
                    Date()
                )
            )
        }
    }
}
