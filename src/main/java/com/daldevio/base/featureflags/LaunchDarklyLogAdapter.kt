/*
 * Sends LaunchDarkly SDK logging to Timber: each newChannel call returns a new channel, whatever
 * its name, that maps the LDLogLevel to an android.util.Log priority and logs under Domain.BASE
 * with the tag LaunchDarkly. Every log overload makes the same call and differs only in how its
 * arguments are passed on.
 */
package com.daldevio.base.featureflags

import android.util.Log
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.log

import timber.log.Timber
import com.launchdarkly.logging.LDLogAdapter
import com.launchdarkly.logging.LDLogLevel

class LaunchDarklyLogAdapter : LDLogAdapter {
  override fun newChannel(name: String?): LDLogAdapter.Channel {
    return object : LDLogAdapter.Channel {
      /**
       * The when covers every LDLogLevel, so adding a level breaks compilation instead of mapping
       * silently.
       */
      private fun LDLogLevel.asLogPriority(): Int {
        return when (this) {
          LDLogLevel.DEBUG -> Log.DEBUG
          // NONE maps to VERBOSE, so a NONE message is still logged at the lowest priority.
          LDLogLevel.NONE -> Log.VERBOSE
          LDLogLevel.INFO -> Log.INFO
          LDLogLevel.WARN -> Log.WARN
          LDLogLevel.ERROR -> Log.ERROR
        }
      }

      /**
       * Always false, yet the log overloads below still forward to Timber whenever they are
       * called.
       */
      override fun isEnabled(level: LDLogLevel?): Boolean {
        return false
      }

      override fun log(
        logLevel: LDLogLevel?,
        message: Any?
      ) {
        // The message object goes in both as text, empty for null, and as the sole trailing
        // argument.
        Timber.log(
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
        logLevel: LDLogLevel?,
        message: String?,
        vararg data: Any?
      ) {
        // The spread passes each element of data as its own argument, not one array.
        Timber.log(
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
        logLevel: LDLogLevel?,
        message: String?,
        data0: Any?
      ) {
        Timber.log(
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
        logLevel: LDLogLevel?,
        message: String?,
        data0: Any?,
        data1: Any?
      ) {
        Timber.log(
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
