/*
 * Adds Timber.Forest extensions that attach a domain and file name to each message and pass user
 * email changes to attached loggers. The Loggable overloads read domain and fileName from the
 * object and forward to the matching Domain overload. That overload builds a LogMessage,
 * serializes it to JSON and hands the text to Timber's standard call along with the throwable and
 * format args. setUserEmail and removeUserEmail walk the trees planted at call time and reach only
 * the AppLoggers of trees implementing TimberTreeWithLoggers.
 */
package com.daldevio.base.logging

import timber.log.Timber

/**
 * To pass args positionally, t and functionName must be given first, since the vararg follows both
 * defaults.
 */
fun Timber.Forest.d(
  loggable: Loggable,
  message: String?,
  t: Throwable? = null,
  functionName: String? = null,
  vararg args: Any?
) {
  d(
    loggable.domain,
    loggable.fileName,
    message,
    t,
    functionName,
    *args
  )
}

fun Timber.Forest.e(
  loggable: Loggable,
  message: String?,
  t: Throwable? = null,
  functionName: String? = null,
  vararg args: Any?
) {
  e(
    loggable.domain,
    loggable.fileName,
    message,
    t,
    functionName,
    *args
  )
}

fun Timber.Forest.i(
  loggable: Loggable,
  message: String?,
  t: Throwable? = null,
  functionName: String? = null,
  vararg args: Any?
) {
  i(
    loggable.domain,
    loggable.fileName,
    message,
    t,
    functionName,
    *args
  )
}

/**
 * priority is passed unchanged to Timber.log, which expects an android.util.Log level.
 */
fun Timber.Forest.log(
  loggable: Loggable,
  priority: Int,
  message: String?,
  t: Throwable? = null,
  functionName: String? = null,
  vararg args: Any?
) {
  log(
    loggable.domain,
    loggable.fileName,
    priority,
    message,
    t,
    functionName,
    *args
  )
}

fun Timber.Forest.removeUserEmail() {
  // Trees not implementing TimberTreeWithLoggers are skipped; with no such tree the call does
  // nothing.
  forest().forEach { tree ->
    if (tree is TimberTreeWithLoggers) {
      tree.appLoggers.forEach { appLogger ->
        appLogger.removeUserEmail()
      }
    }
  }
}

/**
 * Only trees planted when this runs are updated; a tree planted later gets no email from this
 * call.
 */
fun Timber.Forest.setUserEmail(email: String) {
  forest().forEach { tree ->
    if (tree is TimberTreeWithLoggers) {
      tree.appLoggers.forEach { appLogger ->
        appLogger.setUserEmail(email)
      }
    }
  }
}

fun Timber.Forest.v(
  loggable: Loggable,
  message: String?,
  t: Throwable? = null,
  functionName: String? = null,
  vararg args: Any?
) {
  v(
    loggable.domain,
    loggable.fileName,
    message,
    t,
    functionName,
    *args
  )
}

fun Timber.Forest.w(
  loggable: Loggable,
  message: String?,
  t: Throwable? = null,
  functionName: String? = null,
  vararg args: Any?
) {
  w(
    loggable.domain,
    loggable.fileName, message, t, functionName, *args
  )
}

fun Timber.Forest.wtf(
  loggable: Loggable,
  message: String?,
  t: Throwable? = null,
  functionName: String? = null,
  vararg args: Any?
) {
  wtf(
    loggable.domain,
    loggable.fileName, message, t, functionName, *args
  )
}

fun Timber.Forest.d(
  domain: Domain,
  fileName: String,
  message: String?,
  t: Throwable? = null,
  functionName: String? = null,
  vararg args: Any?
) {
  // The throwable goes to Timber and also into the JSON text as class name and message; Timber
  // formats the JSON string with args only when any are given.
  d(t, LogMessage.from(domain, fileName, functionName, message, t).toJson(), *args)
}

fun Timber.Forest.e(
  domain: Domain,
  fileName: String,
  message: String?,
  t: Throwable? = null,
  functionName: String? = null,
  vararg args: Any?
) {
  e(t, LogMessage.from(domain, fileName, functionName, message, t).toJson(), *args)
}

fun Timber.Forest.i(
  domain: Domain,
  fileName: String,
  message: String?,
  t: Throwable? = null,
  functionName: String? = null,
  vararg args: Any?
) {
  i(t, LogMessage.from(domain, fileName, functionName, message, t).toJson(), *args)
}

fun Timber.Forest.log(
  domain: Domain,
  fileName: String,
  priority: Int, message: String?,
  t: Throwable? = null,
  functionName: String? = null,
  vararg args: Any?
) {
  // Same wrapping as the fixed-level overloads, at the caller's chosen priority.
  log(priority, t, LogMessage.from(domain, fileName, functionName, message, t).toJson(), *args)
}

fun Timber.Forest.v(
  domain: Domain,
  fileName: String,
  message: String?,
  t: Throwable? = null,
  functionName: String? = null,
  vararg args: Any?
) {
  v(t, LogMessage.from(domain, fileName, functionName, message, t).toJson(), *args)
}

fun Timber.Forest.w(
  domain: Domain,
  fileName: String,
  message: String?,
  t: Throwable? = null,
  functionName: String? = null,
  vararg args: Any?
) {
  w(t, LogMessage.from(domain, fileName, functionName, message, t).toJson(), *args)
}

fun Timber.Forest.wtf(
  domain: Domain,
  fileName: String,
  message: String?,
  t: Throwable? = null,
  functionName: String? = null,
  vararg args: Any?
) {
  wtf(t, LogMessage.from(domain, fileName, functionName, message, t).toJson(), *args)
}
