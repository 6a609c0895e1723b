// Stand-in for firebase-perf (FrameMetricsRecorder): counts no frames, so stop() has no counters to give.
package com.google.firebase.perf.application

import android.app.Activity
import com.google.firebase.perf.util.Optional

class FrameMetricsRecorder(activity: Activity) {
    /** Frame counts; none are ever made, since no frames are counted. */
    class PerfFrameMetrics private constructor()

    fun start() {}

    fun stop(): Optional<PerfFrameMetrics> = Optional.absent()
}
