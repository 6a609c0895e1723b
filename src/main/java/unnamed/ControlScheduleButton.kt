package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.datasources.entity.diffuser.DiffuserSchedule
import com.daldevio.designsystem.theme.PuraTheme
import java.time.format.DateTimeFormatter
import java.util.TimeZone

/** The schedule the control screen's schedule button shows for a bay, and whether it runs now. */
data class ScheduleButtonState(
    val schedule: DiffuserSchedule,
    val isRunning: Boolean,
    val timezone: TimeZone,
)

/**
 * Schedule button above the bay controls: the shown schedule's start and end time, or the schedules
 * entry when the bay has none. Tapping opens the bay's schedules.
 */
@Composable
fun ControlScheduleButton(
    bayType: DiffuserBayType,
    state: ScheduleButtonState?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    panelColor: Color,
) {
    // "h:mm a", lowercased, as the diffuser list's schedule banner shows it
    val formatter = DateTimeFormatter.ofPattern("h:mm a")
    val text = state?.let {
        stringResource(
            R.string.diffuser_status_schedule_format_short,
            it.schedule.startTime.asLocalTime().format(formatter).lowercase(),
            it.schedule.endTime.asLocalTime().format(formatter).lowercase()
        )
    } ?: stringResource(R.string.fragment_device_settings_schedules)
    Row(
        modifier = modifier
            .background(panelColor)
            .clickable(onClick = onClick)
            .padding(PuraTheme.globalDimens.paddingNormal),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_status_schedule),
            contentDescription = stringResource(R.string.cd_ic_status_schedule),
            tint = Color.White
        )
        Spacer(Modifier.width(PuraTheme.globalDimens.paddingSmall))
        Text(text = text, style = PuraTheme.typography.body, color = Color.White)
    }
}
