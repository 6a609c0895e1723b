package unnamed

import com.daldevio.devicesetup.scanfragrance.base.ScanFragranceUiState

object UiStateChecks {
    /** A failed submission (Error) or a fragrance list that did not load asks for the error dialog. */
    fun shouldShowErrorDialog(uiState: ScanFragranceUiState): Boolean =
        uiState is ScanFragranceUiState.Error || uiState is ScanFragranceUiState.FragrancesNotLoaded
}
