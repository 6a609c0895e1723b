package com.daldevio.base.featureflags

import android.util.Log
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.log

import unnamed.AppLogger
import unnamed.LogAdapter
import unnamed.LogLevel

class LaunchDarklyLogAdapter : LogAdapter {
  override fun newChannel(name: String?): LogAdapter.Channel {
    return object : LogAdapter.Channel {
      /**
       * The when covers every LogLevel, so adding a level breaks compilation instead of mapping
       * silently.
       */
      private fun LogLevel.asLogPriority(): Int {
        return when (this) {
          LogLevel.DEBUG -> Log.DEBUG
          // Android has no "none" priority, so NONE goes to the lowest one, VERBOSE.
          LogLevel.NONE -> Log.VERBOSE
          LogLevel.INFO -> Log.INFO
          LogLevel.WARN -> Log.WARN
          LogLevel.ERROR -> Log.ERROR
        }
      }

      /**
       * Always false, yet the log overloads below still forward to AppLogger whenever they are
       * called.
       */
      override fun isEnabled(level: LogLevel?): Boolean {
        return false
      }

      override fun log(
        logLevel: LogLevel?,
        message: Any?
      ) {
        // A null message becomes "" for the text, and the raw object is also passed on as a log
        // argument.
        AppLogger.log(
          Domain.BASE,
          "LaunchDarkly",
          logLevel?.asLogPriority() ?: Log.VERBOSE,
          message?.toString() ?: "",
          null,
          null,
          message
        )
      }


      override fun log(
        logLevel: LogLevel?,
        message: String?,
        vararg data: Any?
      ) {
        AppLogger.log(
          Domain.BASE,
          "LaunchDarkly",
          logLevel?.asLogPriority() ?: Log.VERBOSE,
          message,
          null,
          null,
          *data
        )
      }

      override fun log(
        logLevel: LogLevel?,
        message: String?,
        data0: Any?
      ) {
        AppLogger.log(
          Domain.BASE,
          "LaunchDarkly",
          logLevel?.asLogPriority() ?: Log.VERBOSE,
          message,
          null,
          null,
          data0
        )
      }

      override fun log(
        logLevel: LogLevel?,
        message: String?,
        data0: Any?,
        data1: Any?
      ) {
        AppLogger.log(
          Domain.BASE,
          "LaunchDarkly",
          logLevel?.asLogPriority() ?: Log.VERBOSE,
          message,
          null,
          null,
          data0,
          data1
        )
      }

    }
  }
}
