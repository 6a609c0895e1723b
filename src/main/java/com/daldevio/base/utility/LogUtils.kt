package com.daldevio.base.utility

import unnamed.lnb

/**
 * Example: "[level: debug, domain: AUTH, file: Foo.kt, info: hi]". With a throwable it is "error:
 * hi - IOException: timeout" instead. A null message or throwable message prints as "null".
 */
private fun buildLogMessage(
    domain: Domain,
    fileName: String,
    message: String?,
    t: Throwable?,
    level: LogLevel,
): String =
    buildString {
        // level.name is lowercased, so the LogLevel constant names define the printed level text.
        append("[level: ${level.name.lowercase()}, domain: ${domain.name}, file: $fileName, ")
        (if (t == null) append("info: $message") else
            append("error: $message - ${t.javaClass.simpleName}: ${t.message}"))
        append("]")
    }

// Loggable

fun lnb.a.v(loggable: Loggable, message: String?, t: Throwable? = null, vararg args: Any?) =
    v(loggable.domain, loggable.fileName, message, t, *args)

/**
 * Loggable overloads only forward the implementer's fixed domain and fileName to the Domain
 * overloads below.
 */
fun lnb.a.d(loggable: Loggable, message: String?, t: Throwable? = null, vararg args: Any?) =
    d(loggable.domain, loggable.fileName, message, t, *args)

fun lnb.a.i(loggable: Loggable, message: String?, t: Throwable? = null, vararg args: Any?) =
    i(loggable.domain, loggable.fileName, message, t, *args)

fun lnb.a.w(loggable: Loggable, message: String?, t: Throwable? = null, vararg args: Any?) =
    w(loggable.domain, loggable.fileName, message, t, *args)

fun lnb.a.e(loggable: Loggable, message: String?, t: Throwable? = null, vararg args: Any?) =
    e(loggable.domain, loggable.fileName, message, t, *args)

fun lnb.a.wtf(loggable: Loggable, message: String?, t: Throwable? = null, vararg args: Any?) =
    wtf(loggable.domain, loggable.fileName, message, t, *args)

fun lnb.a.log(loggable: Loggable, priority: Int, message: String?, t: Throwable? = null, vararg args: Any?) =
    log(loggable.domain, loggable.fileName, priority, message, t, *args)

// Domain

fun lnb.a.v(domain: Domain, fileName: String, message: String?, t: Throwable? = null, vararg args: Any?) =
    p(t, buildLogMessage(domain, fileName, message, t, LogLevel.VERBOSE), *args)

fun lnb.a.d(domain: Domain, fileName: String, message: String?, t: Throwable? = null, vararg args: Any?) =
    b(t, buildLogMessage(domain, fileName, message, t, LogLevel.DEBUG), *args)

fun lnb.a.i(domain: Domain, fileName: String, message: String?, t: Throwable? = null, vararg args: Any?) =
    j(t, buildLogMessage(domain, fileName, message, t, LogLevel.INFO), *args)

fun lnb.a.w(domain: Domain, fileName: String, message: String?, t: Throwable? = null, vararg args: Any?) =
    r(t, buildLogMessage(domain, fileName, message, t, LogLevel.WARNING), *args)

fun lnb.a.e(domain: Domain, fileName: String, message: String?, t: Throwable? = null, vararg args: Any?) =
    d(t, buildLogMessage(domain, fileName, message, t, LogLevel.ERROR), *args)

fun lnb.a.wtf(domain: Domain, fileName: String, message: String?, t: Throwable? = null, vararg args: Any?) =
    s(t, buildLogMessage(domain, fileName, message, t, LogLevel.ASSERT), *args)

// The numeric priority is mapped to a LogLevel; unknown priorities count as INFO.
fun lnb.a.log(domain: Domain, fileName: String, priority: Int, message: String?, t: Throwable? = null, vararg args: Any?) =
    n(priority, t, buildLogMessage(domain,
        fileName, message, t,
        when (priority) {
            // Values 2 to 7 follow the android.util.Log priority constants, VERBOSE through
            // ASSERT.
            2 -> LogLevel.VERBOSE
            3 -> LogLevel.DEBUG
            4 -> LogLevel.INFO
            5 -> LogLevel.WARNING
            6 -> LogLevel.ERROR
            7 -> LogLevel.ASSERT
            else -> LogLevel.INFO
        }), *args
    )
