/*
 * Bundles mutable pagination data, starting as PaginationData(1, 0, 0f), with content and backdrop
 * visibility holders that both start false.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

class PaginatedContentState(
    val paginationData: MutableState<PaginationData> = mutableStateOf(PaginationData(1, 0, 0f)),
    val isContentVisible: MutableHolder = MutableHolder(false),
    val isBackdropVisible: MutableHolder = MutableHolder(false)
)
