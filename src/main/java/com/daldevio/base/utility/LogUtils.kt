/*
 * Extension functions on Timber's Forest that put a bracketed header with level, domain and file
 * in front of each message logged through them. The Loggable overloads take domain and fileName
 * from the object and pass them to the Domain overloads. The Domain overloads build the text with
 * buildLogMessage and pass it, the throwable and the format args to the Timber method of the same
 * level. A throwable therefore reaches Timber twice: as its own argument and summarized in the
 * message text.
 */
package com.daldevio.base.utility

import timber.log.Timber

/**
 * Example: DEBUG, AUTH, "Login", "ok" and no throwable give "[level: debug, domain: AUTH, file:
 * Login, info: ok]". An IOException with message "timeout" makes the tail "error: ok -
 * IOException: timeout]". A null message prints as "null".
 */
private fun buildLogMessage(
    domain: Domain,
    fileName: String,
    message: String?,
    t: Throwable?,
    level: LogLevel,
): String =
    buildString {
        append("[level: ${level.name.lowercase()}, domain: ${domain.name}, file: $fileName, ")
        (if (t == null) append("info: $message") else
            append("error: $message - ${t.javaClass.simpleName}: ${t.message}"))
        append("]")
    }

// Loggable

fun Timber.Forest.v(loggable: Loggable, message: String?, t: Throwable? = null, vararg args: Any?) =
    v(loggable.domain, loggable.fileName, message, t, *args)

/**
 * Same forwarding as the verbose overload. Because t has a default, positional format args must
 * follow an explicit t.
 */
fun Timber.Forest.d(loggable: Loggable, message: String?, t: Throwable? = null, vararg args: Any?) =
    d(loggable.domain, loggable.fileName, message, t, *args)

fun Timber.Forest.i(loggable: Loggable, message: String?, t: Throwable? = null, vararg args: Any?) =
    i(loggable.domain, loggable.fileName, message, t, *args)

fun Timber.Forest.w(loggable: Loggable, message: String?, t: Throwable? = null, vararg args: Any?) =
    w(loggable.domain, loggable.fileName, message, t, *args)

fun Timber.Forest.e(loggable: Loggable, message: String?, t: Throwable? = null, vararg args: Any?) =
    e(loggable.domain, loggable.fileName, message, t, *args)

fun Timber.Forest.wtf(loggable: Loggable, message: String?, t: Throwable? = null, vararg args: Any?) =
    wtf(loggable.domain, loggable.fileName, message, t, *args)

fun Timber.Forest.log(loggable: Loggable, priority: Int, message: String?, t: Throwable? = null, vararg args: Any?) =
    log(loggable.domain, loggable.fileName, priority, message, t, *args)

// Domain

fun Timber.Forest.v(domain: Domain, fileName: String, message: String?, t: Throwable? = null, vararg args: Any?) =
    v(t, buildLogMessage(domain, fileName, message, t, LogLevel.VERBOSE), *args)

/**
 * Each Domain overload fixes its own LogLevel in the header and calls the Timber method of that
 * level, so the header and Timber's priority agree.
 */
fun Timber.Forest.d(domain: Domain, fileName: String, message: String?, t: Throwable? = null, vararg args: Any?) =
    d(t, buildLogMessage(domain, fileName, message, t, LogLevel.DEBUG), *args)

fun Timber.Forest.i(domain: Domain, fileName: String, message: String?, t: Throwable? = null, vararg args: Any?) =
    i(t, buildLogMessage(domain, fileName, message, t, LogLevel.INFO), *args)

fun Timber.Forest.w(domain: Domain, fileName: String, message: String?, t: Throwable? = null, vararg args: Any?) =
    w(t, buildLogMessage(domain, fileName, message, t, LogLevel.WARNING), *args)

fun Timber.Forest.e(domain: Domain, fileName: String, message: String?, t: Throwable? = null, vararg args: Any?) =
    e(t, buildLogMessage(domain, fileName, message, t, LogLevel.ERROR), *args)

fun Timber.Forest.wtf(domain: Domain, fileName: String, message: String?, t: Throwable? = null, vararg args: Any?) =
    wtf(t, buildLogMessage(domain, fileName, message, t, LogLevel.ASSERT), *args)

// The numeric priority is mapped to a LogLevel; unknown priorities count as INFO.
fun Timber.Forest.log(domain: Domain, fileName: String, priority: Int, message: String?, t: Throwable? = null, vararg args: Any?) =
    log(priority, t, buildLogMessage(domain,
        fileName, message, t,
        when (priority) {
            // Values 2 to 7 match android.util.Log's VERBOSE to ASSERT constants. Priority 5 gives
            // "level: warning"; 0 or 8 give "level: info", while Timber still gets the raw
            // priority.
            2 -> LogLevel.VERBOSE
            3 -> LogLevel.DEBUG
            4 -> LogLevel.INFO
            5 -> LogLevel.WARNING
            6 -> LogLevel.ERROR
            7 -> LogLevel.ASSERT
            else -> LogLevel.INFO
        }), *args
    )
