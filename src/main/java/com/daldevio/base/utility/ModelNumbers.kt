/*
 * Holds one shared string constant that marks an unknown model number.
 */
package com.daldevio.base.utility

object ModelNumbers {
    const val UNKNOWN_MODEL_NUMBER = "UNKNOWN"
}
