package unnamed

import android.util.Log

/**
 * Simple logging utilities for preview functionality.
 * Uses Android Log directly.
 */
object PreviewLogging {
  /**
   * Both helpers log under one fixed tag, so preview messages can be filtered together.
   */
  fun logError(message: String?, throwable: Throwable?) {
    Log.e("PreviewLogger", message, throwable)
  }

  fun logWarning(message: String?, throwable: Throwable? = null) {
    Log.w("PreviewLogger", message, throwable)
  }
}
