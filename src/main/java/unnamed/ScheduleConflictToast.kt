/*
 * Draws a small label in inverted colours that warns of a schedule time conflict. It only renders
 * text and has no state or callbacks, so the caller decides when to show or hide it.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.scheduling.R

/**
 * Tells that the schedule being set up overlaps another schedule of the diffuser.
 */
@Composable
fun ScheduleConflictToast(modifier: Modifier = Modifier) {
    // The background comes before the padding, so the rounded onSurface fill covers the padded
    // area and the text sits inset within it. Surface text colour contrasts with that fill.
    Text(
        text = stringResource(R.string.schedule_setup_time_conflict),
        modifier = modifier
            .background(PuraTheme.colors.onSurface, RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusSmall))
            .padding(PuraTheme.globalDimens.paddingSmall),
        color = PuraTheme.colors.surface,
        style = PuraTheme.typography.caption,
    )
}
