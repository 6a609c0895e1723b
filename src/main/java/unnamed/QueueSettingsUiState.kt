package unnamed

/** The queue toggle: its value, whether a change is being saved, and the error of a failed change. */
data class QueueSettingsUiState(
    val isQueueEnabled: Boolean = false,
    val isBeingUpdated: Boolean = false,
    val errorMessage: String? = null
)
