package com.daldevio.bleapi.base.utility

import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.v
import com.daldevio.base.logging.w
import timber.log.Timber

/**
 * Generate strict BLE logging.
 *
 * @param loggable Caller so we can filter easily.
 */
internal class BLELog(
    @JvmField val loggable: Loggable
) {

    /**
     * Log a debug message.
     *
     * @param throwable Throwable to log, if any error occured due to exception.
     * @param init Message.
     */
    fun d(throwable: Throwable? = null, init: LogMessage.() -> Unit) {
        // A fresh LogMessage is built on every call, so details from one log line never carry into
        // the next.
        val message = LogMessage().apply { init() }
        // The loggable is passed along so entries can be filtered by caller. The throwable, if
        // any, goes with the built text.
        Timber.d(loggable, message.build(), throwable)
    }

    /**
     * Log an error message.
     *
     * @param throwable Throwable to log, if any error occured due to exception.
     * @param init Message.
     */
    fun e(throwable: Throwable? = null, init: LogMessage.() -> Unit) {
        // Same flow as d(), only the level differs. The init block always runs here, whatever
        // level the logger later keeps.
        val message = LogMessage().apply { init() }
        Timber.e(loggable, message.build(), throwable)
    }

    /**
     * Log an info message.
     *
     * @param throwable Throwable to log, if any error occured due to exception.
     * @param init Message.
     */
    fun i(throwable: Throwable? = null, init: LogMessage.() -> Unit) {
        val message = LogMessage().apply { init() }
        Timber.i(loggable, message.build(), throwable)
    }

    /**
     * Log the extra information.
     *
     * @param throwable Throwable to log, if any error occured due to exception.
     * @param init Message.
     */
    fun v(throwable: Throwable? = null, init: LogMessage.() -> Unit) {
        val message = LogMessage().apply { init() }
        Timber.v(loggable, message.build(), throwable)
    }

    /**
     * Log a warning message for something that should not happen but we can recover from.
     *
     * @param throwable Throwable to log, if any error occured due to exception.
     * @param init Message.
     */
    fun w(throwable: Throwable? = null, init: LogMessage.() -> Unit) {
        val message = LogMessage().apply { init() }
        Timber.w(loggable, message.build(), throwable)
    }
}
