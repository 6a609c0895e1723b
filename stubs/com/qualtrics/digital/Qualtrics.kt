// Stand-in for the Qualtrics SDK: no project is loaded, so targeting never passes and no survey is shown.
package com.qualtrics.digital

import android.content.Context

class TargetingResult internal constructor(private val passed: Boolean) {
    fun passed(): Boolean = passed
}

fun interface IQualtricsCallback {
    fun run(targetingResult: TargetingResult)
}

class Qualtrics private constructor() {

    fun evaluateTargetingLogic(callback: IQualtricsCallback) {
        callback.run(TargetingResult(false))
    }

    /** Nothing to show; answers whether a survey was shown. */
    fun display(context: Context): Boolean = false

    companion object {
        private val default by lazy { Qualtrics() }

        @JvmStatic
        fun instance(): Qualtrics = default
    }
}
