/*
 * Holds one fragrance's name, placeholder color, code and empty-bay flag.
 */
package unnamed

data class SchedulesOverviewFragranceData(
    val name: String,
    val placeholderColor: Int,
    val fragranceCode: String = "",
    val isEmptyBay: Boolean = false,
)
