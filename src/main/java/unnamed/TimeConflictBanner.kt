/*
 * Shows the time-conflict warning as AnimatedVisibility content, which the receiver type requires.
 * Side insets come from the theme and only the bottom inset from the constructor. The text is read
 * from a string resource during composition, so it follows the current locale.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp

class TimeConflictBanner(
    val padding: Dp
) {

    @Composable
    fun AnimatedVisibilityScope.showTimeConflict() {
        Box(
            modifier = Modifier
                .padding(
                    start = AppTheme.dimensions.horizontalPadding,
                    end = AppTheme.dimensions.horizontalPadding,
                    bottom = padding
                ),
            contentAlignment = Alignment.o(),
        ) {
            WarningText(
                text = stringResource(
                    id = StringResIds.schedule_setup_time_conflict
                ),
            )
        }
    }
}
