/*
 * State for the room-name picker; the defaults describe an empty, idle, unsaved screen with no
 * error.
 */
package unnamed

data class SelectRoomV4ScreenUiState(
    val availableRoomNames: List<DiffuserName> = emptyList(),
    val selectedRoomName: DiffuserName? = null,
    val isLoading: Boolean = false,
    val isSaved: Boolean = false,
    val contentLoadingError: Throwable? = null
)
