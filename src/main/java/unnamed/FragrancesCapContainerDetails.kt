/*
 * Pairs a wick cap's vertical offset state with whether the cap shows.
 */
package unnamed

data class FragrancesCapContainerDetails(
    val fragranceWickCapYOffset: OffsetState,
    val isFragranceWickCapVisible: Boolean
)
