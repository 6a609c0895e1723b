package unnamed

import java.time.YearMonth

/** The months a calendar pages through: the first and last month, and the whole months between them. */
data class MonthRange(
    val start: YearMonth,
    val end: YearMonth,
    val monthCount: Int,
)
