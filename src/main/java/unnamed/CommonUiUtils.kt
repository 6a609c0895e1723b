/*
 * Small UI helpers: a runtime label for a diffuser, an image request type chosen from the device
 * animation setting, a time-range formatter and a dialog width setter.
 */
package unnamed

import android.content.res.Resources
import android.graphics.Rect
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.fragment.app.DialogFragment
import com.daldevio.base.utility.animationsEnabled
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlin.time.Duration.Companion.hours
import kotlin.time.DurationUnit

@Composable
fun getDiffuserRuntimeLabel(
    isUnavailable: Boolean,
    minutesLeft: Long?,
    hoursLeft: Long?
): String {
    // The plural count becomes 1 when hours are zero but minutes remain, so "<1" uses the singular
    // form; a null hoursLeft counts as 0.
    val diffuserRuntimeHoursLabel = pluralStringResource(R.plurals.diffuser_runtime_hours,
        if (hoursLeft?.toInt() == 0 && (minutesLeft ?:0) > 0) 1 else (hoursLeft?.toInt()?:0))

    val hoursLeftIsLessThanHour = minutesLeft != null && minutesLeft in 1 until 1.hours.toLong(
        DurationUnit.MINUTES)
    // Order matters: unavailable wins, then 1 to 59 minutes; 10000+ hours use integer thousands
    // (12500 gives "12k"), while 9999 prints in full.
    return when {
        isUnavailable -> "-- $diffuserRuntimeHoursLabel"
        hoursLeftIsLessThanHour -> "<1 $diffuserRuntimeHoursLabel"
        (hoursLeft ?: 0) >= 10000L -> "${(hoursLeft ?: 0) / 1000}k $diffuserRuntimeHoursLabel"
        else -> "${hoursLeft ?: 0} $diffuserRuntimeHoursLabel"
    }
}

@Composable
fun getGlideRequestTypeWithAccessibility(): GlideRequestType {
  val context = LocalContext.current
  val isAnimationEnabled = context.animationsEnabled()
  return if (isAnimationEnabled) GlideRequestType.GIF else GlideRequestType.BITMAP
}

fun <R> formatTimeRange(
    startTime: LocalTime,
    endTime: LocalTime,
    transformer: (String) -> R
): Pair<R, R> {
    // 12-hour time with a day-period marker: 14:05 becomes "2:05 PM", with marker text from the
    // default locale.
    val formatter = DateTimeFormatter.ofPattern("h:mm a")
    val formattedStart = startTime.format(formatter)
    val formattedEnd = endTime.format(formatter)
    return Pair(
        transformer(formattedStart),
        transformer(formattedEnd)
    )
}

fun DialogFragment.setDialogWidthPercent(percentage: Int) {
    val displayRectangle = Rect(0, 0, Resources.getSystem().displayMetrics.widthPixels, Resources.getSystem().displayMetrics.heightPixels)
    // Uses full display width: 1080 px at 90 percent gives 972 after toInt truncation; a null
    // dialog or window makes this do nothing.
    var dialogWidth = displayRectangle.width() * (percentage.toFloat() / 100)
    dialog?.window?.setLayout(dialogWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
}
