package unnamed

import java.time.ZonedDateTime

/** Start and end of a time range. */
typealias ZonedDateTimePair = Pair<ZonedDateTime, ZonedDateTime>
