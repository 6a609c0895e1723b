package unnamed

/** The schedule screens' name for a bay's fragrance summary. */
typealias FragranceData = SchedulesOverviewFragranceData
