package unnamed

import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.daldevio.base.analytics.ScreenEvent
import com.daldevio.designsystem.components.AnalyticsScreenLog

/**
 * Logs [screenEvent] once for the lifecycle owner the home set-up screen is composed in.
 */
@Composable
fun HomeSetupAnalyticsScreenLog(screenEvent: ScreenEvent) {
    AnalyticsScreenLog(screenEvent = screenEvent, lifecycleOwner = LocalLifecycleOwner.current)
}
