/*
 * Scales a shared Dp height by each zoom factor that detectZoom reports, clamped to a min/max
 * range. The change applies only while a remote flag allows it and the calendar UI state reports
 * zoom as neither locked nor blocked.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview.calandarview

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.scheduling.common.utility.detectZoom
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import unnamed.CalendarUiState

class ZoomGestureHandler(
    private val heightState: MutableState<Dp>,
    private val minHeight: Float,
    private val maxHeight: Float,
    private val uiCalendarViewState: State<CalendarUiState>
) : PointerInputEventHandler {
    override suspend operator fun PointerInputScope.invoke() {
        coroutineScope {
            launch {
                // Runs in a child coroutine, so coroutineScope stays suspended until detection
                // ends.
                this@invoke.detectZoom { zoom ->

                    if (
                        FeatureFlags.Remote.isGestureHapticsScheduleEnabled &&
                        !uiCalendarViewState.value.isZoomLocked() &&
                        zoom != 1f &&
                        !uiCalendarViewState.value.isZoomBlocked()
                    ){
                        // Scaling is multiplicative and clamped. At 60 dp, a zoom of 1.5 gives 90
                        // dp, which is cut to maxHeight if that is 80.
                        heightState.value = (heightState.value * zoom).coerceIn( minHeight.dp, maxHeight.dp )
                    }
                }
            }
        }
    }
}
