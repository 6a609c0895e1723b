/*
 * Helpers for the schedule screens: a Compose slide-and-fade transition, a pinch-zoom detector and
 * a composable that follows the device 12/24-hour setting. They also round, format and convert
 * times between LocalTime and DeviceScheduleTimeEntity, and edit lists of schedules. The conflict
 * helpers work together: findConflictingSchedules filters existing schedules through
 * isOverlapping, and adjustScheduleConflicts or adjustScheduleTimeConflicts may move the user's
 * selection beside the first overlapping one through onUpdateTime. Grid helpers convert between
 * vertical pixel offsets and hours or handle positions, all measured from gridYOffset in steps of
 * rowHeight.
 */
package com.daldevio.scheduling.common.utility

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.format.DateFormat
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.daldevio.baseui.utility.getScheduleName
import com.daldevio.datasources.entity.diffuser.DeviceScheduleTimeEntity
import com.daldevio.datasources.entity.diffuser.DiffuserSchedule
import com.daldevio.datasources.utility.DeviceScheduleDaysEnum
import com.daldevio.scheduling.intuitiveschedules.overview.ScheduleItem
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity
import com.daldevio.scheduling.intuitiveschedulesversion2.overview.ManageSchedulesBottomSheetType
import java.time.Duration
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Calendar
import java.util.Locale
import kotlin.math.absoluteValue
import unnamed.ScheduleTimeMath
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleConflict

/**
 * The latest selectable time of day is 23:55, used as the end-of-day cap by
 * adjustScheduleConflicts and getLongPressHour.
 */
private const val END_DAY_HOUR = 23
private const val END_DAY_MINUTE = 55
/**
 * 23:00 to 23:55 is 55 minutes; adjustScheduleConflicts tests for this length to spot the day's
 * last slot.
 */
private const val FIFTY_FIVE_MINUTES = 55L
const val THIRTY_MINUTES = 30L
const val ONE_HOUR = 1L
/**
 * Subtracted from the computed position so the grab handle sits this far above the end time's row.
 */
private val grabOffsetFactor = 18.dp

/**
 * New content slides in from a third of its width on the right while fading in over 400 ms; old
 * content slides a third to the left and fades out over 300 ms, with both running together.
 */
internal fun <T> slideFadeSpec(): AnimatedContentTransitionScope<T>.() -> ContentTransform = {
    slideInHorizontally(
        animationSpec = tween(
            durationMillis = 400,
            easing = CubicBezierEasing(0.2f, 0f, 0.2f, 1f),
        ),
        initialOffsetX = { it / 3 },
    ) + fadeIn(
        animationSpec = tween(durationMillis = 400),
    ) togetherWith
            slideOutHorizontally(
                animationSpec = tween(
                    durationMillis = 300,
                    easing = CubicBezierEasing(0.4f, 0f, 0.8f, 1f),
                ),
                targetOffsetX = { -it / 3 },
            ) + fadeOut(animationSpec = tween(durationMillis = 300))
}

/**
 * True only for a gap of exactly one whole hour. 10:00 to 11:00 passes, while 10:00 to 11:30 fails
 * because 90 % 60 = 30. 11:00 to 10:00 also passes, since the hour count is taken as an absolute
 * value and -60 % 60 is 0.
 */
internal fun isOneHourApart(
    start: LocalTime,
    end: LocalTime,
): Boolean = ChronoUnit.HOURS.between(start, end).absoluteValue == ONE_HOUR &&
        ChronoUnit.MINUTES.between(start, end) % 60L == 0L

/**
 * Returns the 12/24-hour preference as Compose state, so callers recompose when it changes; the
 * first value is read once on first composition.
 */
@Composable
internal fun rememberIs24HourFormat(): Boolean {
    val context = LocalContext.current
    // Keyed on context; the observer and receiver are registered on the application context, and
    // the effect below restarts if it changes.
    val appContext = remember(context) { context.applicationContext }
    var is24Hour by remember { mutableStateOf(DateFormat.is24HourFormat(appContext)) }

    // Tracks both the system 12/24h setting and time/locale broadcasts.
    DisposableEffect(appContext) {
        val resolver = appContext.contentResolver
        // A main-looper handler makes observer callbacks run on the main thread, where the Compose
        // state is written.
        val handler = Handler(Looper.getMainLooper())

        val observer = object : ContentObserver(handler) {
            override fun onChange(
                selfChange: Boolean,
                uri: Uri?,
            ) {
                is24Hour = DateFormat.is24HourFormat(appContext)
            }

            // The single-argument callback is routed to the two-argument one, so both paths
            // re-read the setting.
            override fun onChange(selfChange: Boolean) {
                onChange(selfChange, null)
            }
        }

        resolver.registerContentObserver(
            Settings.System.getUriFor(Settings.System.TIME_12_24),
            false,
            observer,
        )
        // Also watches all system settings including descendants, so any system settings change
        // triggers a re-read, not only the 12/24 key.
        resolver.registerContentObserver(Settings.System.CONTENT_URI, true, observer)

        val receiver = object : BroadcastReceiver() {
            override fun onReceive(
                c: Context,
                intent: Intent,
            ) {
                is24Hour = DateFormat.is24HourFormat(appContext)
            }
        }

        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_TIME_CHANGED)
            addAction(Intent.ACTION_LOCALE_CHANGED)
        }
        appContext.registerReceiver(receiver, filter)

        // Both registrations are undone when appContext changes or the composable leaves
        // composition; otherwise the application context would keep them alive.
        onDispose {
            resolver.unregisterContentObserver(observer)
            appContext.unregisterReceiver(receiver)
        }
    }

    return is24Hour
}

/**
 * Each gesture consumes its first down, even if it was already consumed. On every event with more
 * than one pointer and a zoom factor other than 1, pressed changes are consumed and the factor is
 * passed on, such as 1.1 when spreading. One-finger moves are left unconsumed, and the loop ends
 * once no pointer is pressed.
 */
internal suspend fun PointerInputScope.detectZoom(onGesture: (zoom: Float) -> Unit) {
    awaitEachGesture {
        awaitFirstDown(requireUnconsumed = false).consume()
        do {
            val event = awaitPointerEvent()
            val zoomChange = event.calculateZoom()

            if (zoomChange != 1f && event.changes.size > 1) {
                event.changes.forEach {
                    if (it.pressed) it.consume()
                }
                onGesture(zoomChange)
            }
        } while (event.changes.any { it.pressed })
    }
}

// Only when some schedule spans several days are the setup's days stripped from every schedule.
internal fun List<DiffuserSchedule>.removeConflictingDay(scheduleSetupEntity: ScheduleSetupEntity): List<DiffuserSchedule> {
    if (isEmpty()) return this
    firstOrNull { task -> task.days.size > 1 } ?: return this
    // With setup days {MONDAY}, schedules [MONDAY, TUESDAY] and [MONDAY] become [TUESDAY] and [];
    // schedules left with no days stay in the list.
    val update = map { schedule ->
        schedule.copy(days = schedule.days.filterNot { day -> scheduleSetupEntity.days.contains(day) })
    }
    return update
}

internal fun DiffuserSchedule.findConflictingSchedules(existingSchedules: List<DiffuserSchedule>): List<DiffuserSchedule> {
    // A schedule with a non-null id never conflicts with its own stored copy; when the id is null,
    // every existing schedule goes through isOverlapping.
    val conflicts = existingSchedules.filter {
        if (scheduleId != null && it.scheduleId == scheduleId) false else isOverlapping(it)
    }
    return conflicts.ifEmpty { emptyList() }
}

fun DiffuserSchedule.isIntervalLargerThanThirtyMinutes(): Boolean {
    val start = startTime.asLocalTime()
    val end = endTime.asLocalTime()

    val duration = Duration.between(start, end)
    // Over-midnight schedules get a day added: 23:30 to 00:15 gives -23h15m, which plus one day is
    // 45 minutes and so returns true. Exactly 30 minutes returns false because the comparison is
    // strict.
    val adjusted = if (isOverMidnight) {
        duration.plusDays(1)
    } else {
        duration
    }
    return adjusted > Duration.ofMinutes(THIRTY_MINUTES)
}

fun LocalTime.roundToMinutesInterval(minutes: Int): LocalTime {
    val slotsPerHour = 60 / minutes
    // Rounds up to the next multiple of minutes. With 15, 10:07 gives (7 + 14) / 15 * 15 = 15, so
    // 10:15, and an exact multiple stays put. 10:50 gives 60, so the minute becomes 0 and an hour
    // is added below, giving 11:00. Seconds and nanos are kept.
    val roundedMinutes = (minute + minutes - 1) / minutes * minutes
    var rounded = withMinute(roundedMinutes % 60)
    // Rounding up past the last slot of the hour moves on to the next hour.
    if (roundedMinutes / minutes >= slotsPerHour) {
        rounded = rounded.plusHours(1)
    }
    return rounded
}

internal fun ManageSchedulesBottomSheetType.getFourStepBottomSheetSnapPoints(
    scheduleSetupEntity: ScheduleSetupEntity,
    isAutoAlternateFragrancesModeEnabled: Boolean,
): List<Float> {
    val hasAdvanceContent = scheduleSetupEntity.hasAdvanceContent
    // The first matching branch wins, so CreateSchedule ignores hasAdvanceContent and any other
    // sheet type falls to the last list; each list holds three fractions, largest first.
    return when {
        this is ManageSchedulesBottomSheetType.CreateSchedule && isAutoAlternateFragrancesModeEnabled -> listOf(1f, 0.78f, 0.39f)
        this is ManageSchedulesBottomSheetType.CreateSchedule -> listOf(1f, 0.65f, 0.18f)
        this is ManageSchedulesBottomSheetType.EditSchedule && isAutoAlternateFragrancesModeEnabled && !hasAdvanceContent -> listOf(1f, 0.69f, 0.36f)
        this is ManageSchedulesBottomSheetType.EditSchedule && isAutoAlternateFragrancesModeEnabled -> listOf(1f, 0.68f, 0.34f)
        this is ManageSchedulesBottomSheetType.EditSchedule && !hasAdvanceContent -> listOf(1f, 0.72f, 0.28f)
        else -> listOf(1f, 0.6f, 0.16f)
    }
}

internal fun ScheduleSetupEntity.adjustScheduleConflicts(
    conflicts: List<DiffuserSchedule>?,
    onUpdateTime: (LocalTime, LocalTime) -> Unit,
) {
    val currentStart = startTime
    val currentEnd = endTime
    val isConsecutive = isOneHourApart(currentStart, currentEnd)
    val endOfDay = LocalTime.of(
        END_DAY_HOUR,
        END_DAY_MINUTE,
    )

    // Shift the selection next to the first overlapping schedule that ends or starts on a half hour.
    val (newStart, newEnd) = conflicts?.firstOrNull { item ->
        currentStart.isBefore(item.endTime.asLocalTime()) && currentEnd.isAfter(item.startTime.asLocalTime())
    }?.let {
        val conflictStart = it.startTime.asLocalTime()
        val conflictEnd = it.endTime.asLocalTime()

        // Only the first overlapping conflict is used, and strict comparisons mean 10:00–11:00
        // does not overlap 11:00–12:00. Selection 10:00–11:00 against 09:00–10:30 becomes
        // 10:30–11:00; against 10:30–12:00 it becomes 10:00–10:30. Selection 23:00–23:55 against
        // 22:00–23:30 becomes 23:30–23:55.
        when {
            isConsecutive && conflictEnd.minute == THIRTY_MINUTES.toInt() ->
                conflictEnd to conflictEnd.plusMinutes(THIRTY_MINUTES)

            isConsecutive && conflictStart.minute == THIRTY_MINUTES.toInt() ->
                currentStart to currentStart.plusMinutes(THIRTY_MINUTES)

            ChronoUnit.MINUTES.between(currentStart, currentEnd) == FIFTY_FIVE_MINUTES &&
                    currentEnd == endOfDay && conflictEnd.minute == THIRTY_MINUTES.toInt() ->
                conflictEnd to endOfDay

            else -> null to null
        }
    } ?: (null to null)

    // onUpdateTime is called only when a branch matched; otherwise the selection is left
    // unchanged.
    if (newStart != null && newEnd != null) {
        onUpdateTime(newStart, newEnd)
    }
}

/**
 * Shifts the selection the same way as adjustScheduleConflicts, but reads LocalTime straight from
 * ScheduleConflict and has no 23:55 end-of-day case.
 */
internal fun ScheduleSetupEntity.adjustScheduleTimeConflicts(
    conflicts: List<ScheduleConflict>?,
    onUpdateTime: (LocalTime, LocalTime) -> Unit,
) {
    val currentStart = startTime
    val currentEnd = endTime
    val isConsecutive = isOneHourApart(currentStart, currentEnd)

    val (newStart, newEnd) = conflicts?.firstOrNull { item ->
        currentStart.isBefore(item.endTime) && currentEnd.isAfter(item.startTime)
    }?.let {
        val conflictStart = it.startTime
        val conflictEnd = it.endTime

        when {
            isConsecutive && conflictEnd.minute == THIRTY_MINUTES.toInt() ->
                conflictEnd to conflictEnd.plusMinutes(THIRTY_MINUTES)

            isConsecutive && conflictStart.minute == THIRTY_MINUTES.toInt() ->
                currentStart to currentStart.plusMinutes(THIRTY_MINUTES)

            else -> null to null
        }
    } ?: (null to null)

    if (newStart != null && newEnd != null) {
        onUpdateTime(newStart, newEnd)
    }
}

internal fun PointerInputScope.getHourFromYOffset(
    offsetY: Float,
    gridYOffset: Dp,
    rowHeight: Dp,
    oneDayHours: Int = 25,
): Int {
    // With a 40 px grid offset and 100 px rows, y = 290 gives index 2. Dp values are rounded to
    // whole pixels first, and truncation toward zero puts a y up to one row above the grid at
    // index 0.
    val offsetPx = offsetY - gridYOffset.roundToPx()
    val hourIndex = (offsetPx / rowHeight.roundToPx()).toInt()

    return when {
        // Indices at or past oneDayHours wrap back once: with the default 25, index 26 becomes 1.
        hourIndex >= oneDayHours -> hourIndex - oneDayHours
        else -> hourIndex
    }
}

/**
 * An absent id is passed on as an empty string.
 */
internal fun DiffuserSchedule.getDisplayName(context: Context): String =
    getScheduleName(
        context,
        scheduleId.orEmpty(),
        scheduleName,
    )

internal fun DeviceScheduleTimeEntity.getDisplayTime(): String =
    asLocalTime().getDisplayTime()

internal fun LocalTime.asDeviceScheduleTimeEntity(): DeviceScheduleTimeEntity = DeviceScheduleTimeEntity(
    hour,
    minute,
)

/**
 * Hours 0 through 22 map to the next whole hour, so 5 gives 06:00; 23 and any other value,
 * including negatives, map to 23:55.
 */
internal fun getLongPressHour(hour: Int): LocalTime = when (hour) {
    in 0..22 -> {
        LocalTime.of(hour, 0).plusHours(ONE_HOUR)
    }

    else -> {
        LocalTime.of(
            END_DAY_HOUR,
            END_DAY_MINUTE,
        )
    }
}

/**
 * The default pattern gives e.g. 2:05pm, with the am/pm marker lowercased. The formatter uses the
 * default locale, so the marker text follows it.
 */
internal fun LocalTime.getDisplayTime(pattern: String = "h:mma"): String {
    val formatter = DateTimeFormatter.ofPattern(pattern)
    return format(formatter).lowercase()
}

/**
 * Reads the weekday from a calendar in the default time zone and locale; the else branch throws
 * IllegalStateException.
 */
internal fun getCurrentDay(): DeviceScheduleDaysEnum {
    val calendar = Calendar.getInstance()
    return when (calendar.get(Calendar.DAY_OF_WEEK)) {
        Calendar.SUNDAY -> DeviceScheduleDaysEnum.SUNDAY
        Calendar.MONDAY -> DeviceScheduleDaysEnum.MONDAY
        Calendar.TUESDAY -> DeviceScheduleDaysEnum.TUESDAY
        Calendar.WEDNESDAY -> DeviceScheduleDaysEnum.WEDNESDAY
        Calendar.THURSDAY -> DeviceScheduleDaysEnum.THURSDAY
        Calendar.FRIDAY -> DeviceScheduleDaysEnum.FRIDAY
        Calendar.SATURDAY -> DeviceScheduleDaysEnum.SATURDAY
        else -> error("Unknown day")
    }
}

/**
 * The handle's y is gridYOffset plus rowHeight times the row offset that ScheduleTimeMath gives
 * for the end time, minus grabOffsetFactor.
 */
internal fun grabHandleYOffset(
    gridYOffset: Dp,
    rowHeight: Dp,
    endTime: DeviceScheduleTimeEntity,
): Dp = gridYOffset + rowHeight * ScheduleTimeMath.toRowOffset(
    ScheduleTimeMath.toTimeValue(endTime.hours, endTime.minutes),
) - grabOffsetFactor

/**
 * A schedule without an id is ignored. Otherwise only the first item with the same id is replaced,
 * and nothing is added when none matches.
 */
internal fun MutableList<ScheduleItem>.replaceScheduleItemById(newSchedule: ScheduleItem) {
    val scheduleId = newSchedule.scheduleEntity.scheduleId ?: return
    val index = indexOfFirst {
        val entityScheduleId = it.scheduleEntity.scheduleId
        entityScheduleId == scheduleId
    }
    if (index >= 0) {
        this[index] = newSchedule
    }
}

internal fun MutableList<ScheduleItem>.removeConflictingSchedulesItem(conflictingScheduleIds: Collection<String>?) {
    if (conflictingScheduleIds.isNullOrEmpty()) return
    // A Set argument is used as it is instead of being copied; items whose id is null are never
    // removed.
    val idSet =
        conflictingScheduleIds as? Set<String> ?: conflictingScheduleIds.toSet()
    removeAll { it.scheduleEntity.scheduleId?.let { id -> id in idSet } ?: false }
}

/**
 * A null list gives an empty list.
 */
internal fun List<ScheduleItem>?.toDiffuserSchedules(): List<DiffuserSchedule> = this?.map { it.scheduleEntity }
    ?: emptyList()

internal fun formatSelectedTime(
    time: LocalTime?,
    is24HourFormat: Boolean,
    showMinutes: Boolean = true,
    locale: Locale = Locale.getDefault(),
    separator: String = " ",
): String {
    // In 12-hour format the am/pm marker follows after separator, so 14:05 gives 2:05 PM in an
    // English locale; in 24-hour format it is just 14:05.
    if (time == null) return ""
    val (primaryFormatter, secondaryFormatter) = selectedTimeFormatters(
        is24HourFormat = is24HourFormat,
        showMinutes = showMinutes,
        locale = locale,
    )
    val primary = time.format(primaryFormatter)
    val secondary = secondaryFormatter?.let { time.format(it) } ?: return primary
    return primary + separator + secondary
}

/**
 * No zero padding: 9:05 gives 9:5.
 */
internal fun LocalTime.formattedTime(): String = "$hour:$minute"

internal fun selectedTimeFormatters(
    is24HourFormat: Boolean,
    showMinutes: Boolean = true,
    locale: Locale = Locale.getDefault(),
): Pair<DateTimeFormatter, DateTimeFormatter?> {
    // 24-hour hours are zero-padded (09), while 12-hour ones are not (9).
    val primaryPattern = when {
        is24HourFormat && showMinutes -> "HH:mm"
        is24HourFormat && !showMinutes -> "HH"
        !is24HourFormat && showMinutes -> "h:mm"
        else -> "h"
    }
    val primaryFormatter = DateTimeFormatter.ofPattern(primaryPattern, locale)
    // The marker formatter is null in 24-hour format, and formatSelectedTime then returns the
    // primary text alone.
    val meridiemFormatter = if (!is24HourFormat) DateTimeFormatter.ofPattern("a", locale) else null
    return primaryFormatter to meridiemFormatter
}
