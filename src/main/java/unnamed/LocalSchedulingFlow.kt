package unnamed

import androidx.compose.runtime.staticCompositionLocalOf
import com.daldevio.scheduling.intuitiveschedules.SchedulingFlow

/**
 * The scheduling flow SchedulesMainFragment provides around its NavHost.
 */
val LocalSchedulingFlow = staticCompositionLocalOf<SchedulingFlow> {
    error("No SchedulingFlow provided")
}
