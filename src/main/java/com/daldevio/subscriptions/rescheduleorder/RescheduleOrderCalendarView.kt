/*
 * Renders a month-by-month delivery date picker: a header with the visible month and arrow
 * buttons, a horizontal pager with one page per calendar month the shipping window touches, and a
 * 6x7 day grid on each page. The entry composable clamps the incoming dates into the window,
 * derives the month range and starting page, and passes them to MonthView, which builds its grid
 * with buildMonthGrid and draws each cell with Day. No selection state is held here: tapping an
 * in-window day only reports it through onDateSelected, and the highlight changes only when the
 * caller passes new dates. The enabled flag gates arrow clicks, swiping and day taps.
 */
package com.daldevio.subscriptions.rescheduleorder

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextAlign

import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.subscriptions.R

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.time.temporal.ChronoUnit
import java.util.Locale

import kotlinx.coroutines.launch

import unnamed.CalendarIcons
import unnamed.MonthRange
import unnamed.ShippingWindow
import unnamed.sundayOffset

/**
 * 42 cells hold any month whose first-day offset plus its length is at most 42, e.g. offset 6 plus
 * 31 days fills 37 cells.
 */
private const val MONTH_GRID_SIZE = 42 // 6 weeks x 7 days

typealias DateSelectionListener = (LocalDate) -> Unit

/**
 * Composable entry point. Renders month header, scrollable month pager and selectable day grid constrained by
 * [shippingWindow]
 *
 * @param currentDeliveryDate initial selected deliveryDate
 * @param originalDeliveryDate previously selected deliveryDate (if rescheduled), or `null`
 * @param shippingWindow allowed deliveryDate range (inclusive)
 * @param enabled when false, disables month navigation, paging and date selection
 * @param onDateSelected callback fired on user selection
 * @param modifier modifier applied to the root column
 */
@Composable
fun RescheduleOrderCalendarView(
    currentDeliveryDate: LocalDate,
    originalDeliveryDate: LocalDate?,
    onDateSelected: DateSelectionListener,
    modifier: Modifier = Modifier,
    shippingWindow: ShippingWindow = remember {
        // Keyless remember fixes "today" at first composition, so the default window of tomorrow
        // through eight weeks out stays put across recompositions.
        val today = LocalDate.now()
        ShippingWindow(
            today.plusDays(1),
            today.plusWeeks(8)
        )
    },
    enabled: Boolean = true
) {
    // Clamped into the window, this date sets the starting page and is also passed down as the
    // highlighted selectedDate. For a window of Mar 5 to Apr 30 and a current date of Feb 20, it
    // becomes Mar 5.
    val initialMonth = remember(currentDeliveryDate, shippingWindow) {
        when {
            // Clamp
            currentDeliveryDate >= shippingWindow.end -> shippingWindow.end
            currentDeliveryDate <= shippingWindow.start -> shippingWindow.start
            else -> currentDeliveryDate
        }
    }

    // Shadows the parameter of the same name with the clamped original date. A null original stays
    // null, so no cell gets the original styling. Only a change of originalDeliveryDate recomputes
    // it.
    val currentDeliveryDate = remember(originalDeliveryDate) {
        when {
            // Clamp
            originalDeliveryDate == null -> null
            originalDeliveryDate >= shippingWindow.end -> shippingWindow.end
            originalDeliveryDate <= shippingWindow.start -> shippingWindow.start
            else -> originalDeliveryDate
        }
    }

    // Months are counted between the window's YearMonths, not its exact days. For Jan 20 to Mar 15
    // the count is 2, and the pager below shows three pages: Jan, Feb and Mar.
    val monthRange = remember(shippingWindow) {
        val start = YearMonth.of(shippingWindow.start.year, shippingWindow.start.monthValue)
        val end = YearMonth.of(shippingWindow.end.year, shippingWindow.end.monthValue)
        val count = ChronoUnit.MONTHS.between(start, end).toInt() // end - start
        MonthRange(start, end, count)
    }

    // Because initialMonth lies inside the window, this index falls between 0 and the month count.
    // rememberPagerState reads it only when the state is first created, so later changes do not
    // move the pager.
    val initialPage =
        ChronoUnit.MONTHS.between(monthRange.start, YearMonth.from(initialMonth)).toInt()

    // The count is the last page's index, so one is added to make both end months pages.
    val pagerState = rememberPagerState(
        initialPage = initialPage,
        pageCount = { monthRange.monthCount + 1 }
    )

    val coroutineScope = rememberCoroutineScope()

    // Reading currentPage here recomposes the header whenever the pager settles on, or passes
    // halfway to, another page.
    val visibleMonth = remember(pagerState.currentPage) {
        monthRange.start.plusMonths(pagerState.currentPage.toLong())
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The arrow buttons' own enabled flags reflect only the range ends. When enabled is false
        // they still look active, but the checks inside the handlers make clicks do nothing.
        CalendarHeader(
            month = visibleMonth,
            onPrevious = {
                if (enabled) {
                    // animateScrollToPage suspends, so each click runs it in the composition's
                    // scope over a 300 ms tween.
                    coroutineScope.launch {
                        pagerState.animateScrollToPage(
                            page = pagerState.currentPage - 1,
                            animationSpec = tween(300)
                        )
                    }
                }
            },
            onNext = {
                if (enabled) {
                    coroutineScope.launch {
                        pagerState.animateScrollToPage(
                            page = pagerState.currentPage + 1,
                            animationSpec = tween(300)
                        )
                    }
                }
            },
            previousEnabled = pagerState.currentPage > 0,
            nextEnabled = pagerState.currentPage < monthRange.monthCount
        )
        // With userScrollEnabled tied to enabled, swiping stops too when the view is disabled,
        // leaving no way to change months.
        HorizontalPager(
            state = pagerState,
            verticalAlignment = Alignment.Top,
            userScrollEnabled = enabled
        ) { page ->
            val month = monthRange.start.plusMonths(page.toLong())
            // selectedDate receives the clamped current date and currentDeliveryDate receives the
            // clamped original date, so Day's isSelected and isOriginal map to those two.
            MonthView(
                month = month,
                selectedDate = initialMonth,
                currentDeliveryDate = currentDeliveryDate,
                shippingWindowEnd = shippingWindow.end,
                shippingWindowStart = shippingWindow.start,
                onDateSelected = onDateSelected,
                enabled = enabled
            )
        }
    }
}

/**
 * Shows the visible month's name and year with previous and next arrows. The click handlers and
 * bounds come from the caller.
 */
@Composable
private fun CalendarHeader(
    month: YearMonth,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    previousEnabled: Boolean,
    nextEnabled: Boolean
) {
    // ofPattern uses the default locale, so month names follow the device language.
    val formatter = remember { DateTimeFormatter.ofPattern("MMMM yyyy") }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = PuraTheme.globalDimens.paddingNormal,
                top = PuraTheme.globalDimens.padding12,
                bottom = PuraTheme.globalDimens.padding12
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = month.format(formatter),
            style = PuraTheme.typography.titleSemiBold
        )
        // The weighted spacer takes the free width, pushing both arrows to the trailing edge after
        // the title.
        Spacer(Modifier.weight(1f))
        IconButton(
            enabled = previousEnabled,
            onClick = onPrevious
        ) {
            CalendarIcons.previousIcon()
        }
        IconButton(
            enabled = nextEnabled,
            onClick = onNext
        ) {
            CalendarIcons.nextIcon()
        }
    }
}

@Composable
private fun MonthView(
    month: YearMonth,
    selectedDate: LocalDate?,
    currentDeliveryDate: LocalDate?,
    shippingWindowEnd: LocalDate,
    shippingWindowStart: LocalDate,
    onDateSelected: (LocalDate) -> Unit,
    enabled: Boolean
) {
    // Rebuilt only when the page's month changes. It yields 42 entries, with null for cells
    // outside the month.
    val monthGridStartDate: List<LocalDate?> = remember(month) {
        buildMonthGrid(month)
    }

    // Sorting by the same sundayOffset that buildMonthGrid uses for alignment keeps each header
    // label above its column of dates.
    val daysOfWeek = remember {
        DayOfWeek.entries.sortedBy { it.sundayOffset() }
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Week days header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = PuraTheme.globalDimens.paddingSmall),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            daysOfWeek.forEach { dayOfWeek ->
                Text(
                    modifier = Modifier.weight(1f),
                    text = dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.getDefault())
                        .uppercase(),
                    style = PuraTheme.typography.caption.copy(
                        color = PuraTheme.colors.textSecondary
                    ),
                    textAlign = TextAlign.Center
                )
            }
        }

        // Splits the 42 cells into six rows of seven, one row per week.
        monthGridStartDate.chunked(7).forEach { week ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                week.forEach { date ->
                    val dayModifier = Modifier
                        .weight(1f)
                        .aspectRatio(1.2f)
                        .padding(PuraTheme.globalDimens.paddingXxsmall)
                    if (date == null) {
                        // An empty box with the same weighted modifier keeps a blank cell's width,
                        // so dates stay under the right weekday.
                        Box(dayModifier)
                    } else {
                        val selected = date == selectedDate
                        val daySelected = date == currentDeliveryDate
                        // Both ends of the window are inclusive, so the first and last allowed
                        // days are tappable.
                        val inWindow = date >= shippingWindowStart && date <= shippingWindowEnd
                        // Taps need two checks: Day's clickable is active only for in-window
                        // dates, and this wrapper also drops them while the whole view is
                        // disabled.
                        Day(
                            date = date,
                            isSelected = selected,
                            isOriginal = daySelected,
                            isEnabled = inWindow,
                            onDateSelected = { date ->
                                if (enabled) {
                                    onDateSelected(date)
                                }
                            },
                            modifier = dayModifier
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws one day number over a circle whose colours encode its state, and reports taps on dates
 * inside the window.
 */
@Composable
private fun Day(date: LocalDate, isSelected: Boolean, isOriginal: Boolean, isEnabled: Boolean, onDateSelected: DateSelectionListener, modifier: Modifier = Modifier) {
    val primary = PuraTheme.colors.textPrimary
    val secondary = PuraTheme.colors.textSecondary
    val grey_pebble = colorResource(id = R.color.grey_pebble)
    // Branches are checked in order, so a date that is both original and selected gets the black
    // original styling. Out-of-window dates fall to transparent with secondary text.
    val (targetBg, targetFg) = remember(isSelected, isOriginal, isEnabled) {
        when {
            isOriginal && isEnabled -> Color.Black to Color.White
            isSelected              -> grey_pebble to secondary
            else                    -> if (!isEnabled)
                    Color.Transparent to secondary // Disabled date
                else
                    Color.Transparent to primary
        }
    }
    // Animating toward the targets makes a change of state fade between colours instead of
    // switching at once.
    val bg by animateColorAsState(targetBg, label = "bgColor")
    val fg by animateColorAsState(targetFg, label = "txtColor")

    val selectionCircleRadiusSize = dimensionResource(R.dimen.reschedule_order_calendar_view_selection_circle_radius)

    Box(
        modifier = modifier
            .drawBehind {
                // The circle is centred in the cell and drawn behind the text, with its radius
                // converted from the dimension resource to pixels.
                drawCircle(
                    color = bg,
                    radius = selectionCircleRadiusSize.toPx()
                )
            }
            .clickable(enabled = isEnabled) { onDateSelected(date) },
        contentAlignment = Alignment.Center
    ) {
        Text(text = date.dayOfMonth.toString(), color = fg, style = PuraTheme.typography.caption)
    }
}

/**
 * Maps each of the 42 grid indices to a date, or to null outside the month. With a 30-day month
 * whose first-day offset is 3, start is three days before the 1st and lastOfMonthOffset is 33.
 * Indices 3 through 32 become the 1st through the 30th, and indices 0 to 2 and 33 to 41 are null.
 */
private fun buildMonthGrid(month: YearMonth): List<LocalDate?> {
    val firstOfMonth = month.atDay(1)
    val sundayOffset = firstOfMonth.dayOfWeek.sundayOffset()
    // Backing up by the offset lets start.plusDays(index) give the right date directly for every
    // in-month index.
    val start = firstOfMonth.minusDays(sundayOffset.toLong()) // align to the first column of the week
    val lastOfMonthOffset = sundayOffset + month.lengthOfMonth()
    return (0 until MONTH_GRID_SIZE).map { index ->
        if (index in sundayOffset until lastOfMonthOffset) start.plusDays(index.toLong()) else null
    }
}
