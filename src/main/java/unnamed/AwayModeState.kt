/*
 * Models away mode as loading, first setup tracking location permission, or settings for a
 * configured diffuser location.
 */
package unnamed

sealed interface AwayModeState {
  data object Loading : AwayModeState

  data class InitialSetup(
    val hasLocationPermission: Boolean,
  ) : AwayModeState

  data class AwayModeSettings(
    val isActive: Boolean,
    val location: DiffuserLocation,
    val isChangingState: Boolean = false,
    val isRemovingLocation: Boolean = false,
  ) : AwayModeState
}
