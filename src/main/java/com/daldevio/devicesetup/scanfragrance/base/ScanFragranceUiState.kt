/*
 * Scanner screen states; both failure states carry a Throwable, and Error also carries a numeric
 * code.
 */
package com.daldevio.devicesetup.scanfragrance.base

sealed interface ScanFragranceUiState {
    data object Loading : ScanFragranceUiState
    data object FragrancesLoaded : ScanFragranceUiState
    data class FragrancesNotLoaded(val error: Throwable) : ScanFragranceUiState
    data class Error(val error: Throwable, val errorCode: Int) : ScanFragranceUiState
}
