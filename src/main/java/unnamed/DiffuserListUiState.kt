package unnamed

import com.daldevio.datasources.entity.DiffuserUpdateStatus
import com.daldevio.datasources.entity.diffuser.Diffuser

/** What the diffuser list shows: the user's diffusers in list order, the loading flags and whether the last load found the device online. */
data class DiffuserListUiState(
    val items: List<DiffuserListItem> = emptyList(),
    val isRefreshing: Boolean = false,
    val isLoadingDiffusers: Boolean = false,
    val isInitialDataLoaded: Boolean = false,
    val isOnline: Boolean = true,
)

/** One row of the list: the diffuser, whether its status banner shows progress, and its firmware update status. */
data class DiffuserListItem(
    val diffuser: Diffuser,
    val showProgress: Boolean = false,
    val updateStatus: DiffuserUpdateStatus = DiffuserUpdateStatus.IDLE,
) {
    val diffuserId: String
        get() = diffuser.diffuserId

    // Diffusers compare by id only: a row compares its diffuser by instance, so a new state of the same diffuser is a new row and the list follows the feed.
    override fun equals(other: Any?) =
        other is DiffuserListItem && other.diffuser === diffuser && other.showProgress == showProgress && other.updateStatus == updateStatus

    override fun hashCode() = diffuserId.hashCode()
}
