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
}
