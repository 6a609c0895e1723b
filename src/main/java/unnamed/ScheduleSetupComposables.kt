/*
 * Holds the fixed composable content for the schedule setup screen: a delete-button label in the
 * error colour, a schedule-name text and an okay-button label. Each lambda is created once as a
 * val on the object, and lambda1 to lambda3 are getters that return those same instances.
 */
package unnamed

import androidx.compose.foundation.layout.RowScope
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.scheduling.R
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource

internal object ScheduleSetupComposables {

    /**
     * The button typography is copied with only its colour replaced, so size and weight still
     * follow the theme.
     */
    val deleteButtonLambda: @Composable RowScope.() -> Unit = {
        ButtonText(
            stringResource(R.string.schedule_setup_delete_schedule),
            PuraTheme.typography.button.copy(color = colorResource(R.color.error))
        )
    }

    val scheduleNameLambda: @Composable () -> Unit = {
        Text(text = stringResource(R.string.schedule_setup_schedule_name))
    }

    /**
     * The okay label comes from the base module's shared strings, not the scheduling module's.
     */
    val okayButtonLambda: @Composable RowScope.() -> Unit = {
        ButtonText(stringResource(com.daldevio.base.R.string.global_okay))
    }

    /**
     * lambda1, lambda2 and lambda3 return deleteButtonLambda, scheduleNameLambda and
     * okayButtonLambda, in that order.
     */
    internal val lambda1: @Composable RowScope.() -> Unit
        get() = deleteButtonLambda

    internal val lambda2: @Composable () -> Unit
        get() = scheduleNameLambda

    internal val lambda3: @Composable RowScope.() -> Unit
        get() = okayButtonLambda
}
