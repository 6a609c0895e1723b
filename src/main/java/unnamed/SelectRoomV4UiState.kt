package unnamed

import com.daldevio.datasources.entity.diffuser.DiffuserNameData

/**
 * The room picker's state: the room names offered, the one chosen, and the loading, saved and
 * error flags of reading the names and saving the choice.
 */
data class SelectRoomV4UiState(
    val isLoading: Boolean = false,
    val isSaved: Boolean = false,
    val error: Throwable? = null,
    val roomNames: List<DiffuserNameData> = emptyList(),
    val roomName: DiffuserNameData? = null
)
