/*
 * Holds composable lambdas as object properties, so each is a single shared instance: a save
 * button label and a start-time screen.
 */
package unnamed

import androidx.compose.runtime.Composable
import com.daldevio.base.R
import java.time.LocalTime

object SetTimeScreenSingletons {

    val saveButtonLambda: @Composable FilledButtonScope.() -> Unit = {
        ButtonText(stringResource(id = R.string.global_save))
    }

    /**
     * Uses the current time, a noon-to-midnight range and empty callbacks.
     */
    val startTimeLambda: @Composable () -> Unit = {
        SetTimeScreen(icon = SchedulingDrawables.ic_start_time, title = stringResource(id = SchedulingStrings.schedule_setup_start), time = LocalTime.now(), range = LocalTime.NOON to LocalTime.MIDNIGHT, onSave = {}, onTimeChange = {})
    }
}
