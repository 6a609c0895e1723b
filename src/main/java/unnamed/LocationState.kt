/*
 * Models a location flow as a sealed hierarchy: an initial state, a selected location, two search
 * states sharing SearchState's fields, and range adjustment. In AdjustRange, the radius defaults
 * to the selected location's own radius, and either selection state carries saving and saved
 * flags.
 */
package unnamed

sealed class LocationState {
    data object Initial : LocationState()

    /**
     * Lets callers read the loading flags, query and predictions from either search state without
     * matching on the concrete type. Both subclasses narrow searchQuery and predictedLocations to
     * non-null values that default to empty.
     */
    abstract class SearchState : LocationState() {
        abstract val currentLocation: Coordinates?
        abstract val predictedLocations: List<Coordinates>?
        abstract val searchQuery: String?
        abstract val isLoadingCurrentLocation: Boolean
        abstract val isLoadingSelectedLocation: Boolean
    }

    /*** Selection State ***/
    data class LocationSelected(
        val selectedLocation: DiffuserLocation,
        val currentLocation: Coordinates? = null,
        val isSaving: Boolean = false,
        val isLocationSaved: Boolean = false,
    ) : LocationState()

    /*** Search States ***/
    data class LocationSearch(
        override val isLoadingCurrentLocation: Boolean = false,
        override val isLoadingSelectedLocation: Boolean = false,
        override val currentLocation: Coordinates? = null,
        override val searchQuery: String = "",
        override val predictedLocations: List<Coordinates> = emptyList(),
    ) : SearchState()

    /**
     * Has the same search fields as LocationSearch, plus the previous DiffuserLocation, which is
     * required because it has no default.
     */
    data class ChangeLocation(
        val previousLocation: DiffuserLocation,
        override val isLoadingCurrentLocation: Boolean = false,
        override val isLoadingSelectedLocation: Boolean = false,
        override val currentLocation: Coordinates? = null,
        override val searchQuery: String = "",
        override val predictedLocations: List<Coordinates> = emptyList(),
    ) : SearchState()

    /*** Adjust Range States ***/
    data class AdjustRange(
        val selectedLocation: DiffuserLocation,
        val selectedRadius: Distance = selectedLocation.radius,
        val currentLocation: Coordinates? = null,
        val isSaving: Boolean = false,
        val isRangeSaved: Boolean = false,
    ) : LocationState()
}
