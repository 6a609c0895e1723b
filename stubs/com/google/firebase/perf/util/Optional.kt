// Stand-in for firebase-perf (util.Optional and ScreenTraceUtil): the value holder its recorders answer with; traces keep no counters.
package com.google.firebase.perf.util

import com.google.firebase.perf.application.FrameMetricsRecorder
import com.google.firebase.perf.metrics.Trace

class Optional<T : Any> private constructor(private val value: T?) {
    val isAvailable: Boolean get() = value != null

    fun get(): T = value ?: throw NoSuchElementException("No value present")

    companion object {
        fun <T : Any> absent(): Optional<T> = Optional(null)
    }
}

object ScreenTraceUtil {
    @JvmStatic
    fun addFrameCounters(trace: Trace, frameMetrics: FrameMetricsRecorder.PerfFrameMetrics) {}
}
