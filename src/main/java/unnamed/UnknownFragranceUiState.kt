package unnamed

import com.daldevio.datasources.entity.DataFragranceEntity

/**
 * The unknown-fragrance screen's state: idle until a code is scanned, the scanned fragrance's
 * details, and the progress, success or error code of saving it to the smart vial.
 */
data class UnknownFragranceUiState(
    val isIdle: Boolean = false,
    val isLoading: Boolean = false,
    val isSuccess: Boolean = false,
    val errorCode: Int? = null,
    val fragranceDetails: DataFragranceEntity? = null
)
