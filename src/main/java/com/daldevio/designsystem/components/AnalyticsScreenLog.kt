/*
 * Logs a screen view and, when remote performance monitoring is on, records a frame-metrics screen
 * trace while the composable stays in composition. A DisposableEffect keyed on lifecycleOwner
 * registers a lifecycle observer and starts the recorder and trace. Its onDispose removes the
 * observer, stops the recorder, attaches the frame counters to the trace and stops the trace.
 * Passing a different lifecycleOwner disposes the old effect and starts a new one.
 */
package com.daldevio.designsystem.components

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.google.firebase.perf.application.FrameMetricsRecorder
import com.google.firebase.perf.metrics.Trace
import com.google.firebase.perf.util.ScreenTraceUtil
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.analytics.ScreenEvents.ScreenEvent
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import org.koin.compose.koinInject
import timber.log.Timber
import androidx.lifecycle.LifecycleOwner
import unnamed.LocalActivityKey

@Composable
fun AnalyticsScreenLog(
    screenEvent: ScreenEvent,
    lifecycleOwner: LifecycleOwner,
    analyticsRepository: AnalyticsRepository = koinInject(),
) {
    val activity: Activity? = LocalActivityKey.current

    DisposableEffect(lifecycleOwner) {
        // addObserver replays past events up to the current state, so ON_CREATE still arrives when
        // the owner is already created; the screen is logged once per registration.
        val observer = LifecycleEventObserver { _, e ->
            if (e == Lifecycle.Event.ON_CREATE) {
                analyticsRepository.logScreen(screenEvent)
            }
        }

        lifecycleOwner.lifecycle.addObserver(observer)

        var frameMetricsRecorder: FrameMetricsRecorder? = null
        var trace: Trace? = null

        // Recording needs an activity with a window; otherwise both stay null and disposal only
        // removes the observer.
        if (FeatureFlags.Remote.isPerformanceMonitoringEnabled && activity != null && activity.window != null) {
            frameMetricsRecorder = FrameMetricsRecorder(activity)
            frameMetricsRecorder.start()

            // The trace name is _st_ plus the screen name; for example, screenName Home gives
            // "_st_Home".
            trace = Trace.create("_st_${screenEvent.screenName}")
            trace.start()
        }

        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)

            frameMetricsRecorder?.let { fmr ->
                if (trace != null) {
                    val counter = fmr.stop()

                    if (counter.isAvailable) {
                        ScreenTraceUtil.addFrameCounters(trace, counter.get())
                    } else {
                        Timber.e(
                            Domain.DESIGNSYSTEM,
                            LOG_TAG,
                            "Unable to record trace for '${screenEvent.screenName}'"
                        )
                    }

                    trace.stop()
                }
            }
        }
    }
}

private const val LOG_TAG = "AnalyticsScreenLog"
