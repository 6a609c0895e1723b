/*
 * Screen states for choosing a timezone: loading, load failure, a loaded list with an optional
 * selection, and saved.
 */
package com.daldevio.devicesetup.selecttimezone

import unnamed.SelectTimezoneItemViewModel as Timezone

sealed interface SelectTimezoneUiState {
    data object Loading : SelectTimezoneUiState
    data object LoadingError : SelectTimezoneUiState
    class Loaded(
        val timezones: List<Timezone> = emptyList(),
        val selectedZone: Timezone? = null
    ) : SelectTimezoneUiState

    data object Saved : SelectTimezoneUiState
}
