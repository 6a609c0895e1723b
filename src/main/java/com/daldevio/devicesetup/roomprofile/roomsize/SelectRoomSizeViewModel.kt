/*
 * Loads the room-size choices for one diffuser type and tracks the size the user picks.
 * Construction dispatches Load, which collects results from the room-profile use case. Each result
 * rebuilds the option list with a placeholder first, picks a profile, logs the loaded options and
 * replaces the UI state. SelectSize changes only the selection and button flag of a Content state.
 * Every write to the shared state flow uses a compareAndSet retry loop, so a concurrent write is
 * never lost.
 */
package com.daldevio.devicesetup.roomprofile.roomsize

import android.app.Application

import com.daldevio.base.analytics.RoomProfileOptionsLoaded
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.RoomProfile
import com.daldevio.base.entities.BottomSheetInfoMessageData
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onValue
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.RoomProfileDataModel
import com.daldevio.datasources.entity.RoomProfileMeasurement
import com.daldevio.datasources.usecase.GetRoomProfilesDataUseCase

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest

import org.koin.android.annotation.KoinViewModel
import org.koin.core.annotation.InjectedParam
import org.koin.core.component.inject

import timber.log.Timber
import com.daldevio.base.R

/**
 * flow only builds the analytics screen; initialDiffuserType chooses which profile's sizes are
 * offered, and an empty value means the first profile.
 */
@KoinViewModel
class SelectRoomSizeViewModel(
    application: Application,
    @InjectedParam flow: AnalyticsAppFlow,
    @InjectedParam val initialDiffuserType: String,
) : BaseViewModel(application) {

    override val domain = Domain.DEVICESETUP
    override val fileName = "SelectRoomSizeViewModel"

    /**
     * Starts as Content with its defaults, so a SelectSize that arrives before loading finishes is
     * still applied.
     */
    private val _uiState =
        MutableStateFlow<SelectRoomSizeUIState>(SelectRoomSizeUIState.Content())
    val uiState: StateFlow<SelectRoomSizeUIState> = _uiState.asStateFlow()

    val analyticsScreen: RoomProfile.RoomSizeScreen = RoomProfile.RoomSizeScreen(flow)

    private val getRoomProfilesDataUseCase: GetRoomProfilesDataUseCase by inject()

    init {
        // Loading starts as soon as the view model is created; dispatching Load again starts
        // another collection.
        dispatcherViewAction(SelectRoomSizeViewAction.Load)
    }

    /**
     * The button is enabled only when the picked value differs from the placeholder text, so
     * picking options[0] disables it. A real size whose value equals that text would disable it
     * too.
     */
    private fun selectRoomSize(size: RoomProfileMeasurement) {
        (_uiState.value as? SelectRoomSizeUIState.Content)?.let { currentState ->
            val enabled = !(size.value == resourceProvider.getString(R.string.selection_wheel_empty_state))
            // Re-reads and re-copies until compareAndSet succeeds, so a write made between the
            // read and the set is not overwritten; returns if the state has stopped being Content.
            while (true) {
                val oldStateValue = _uiState.value
                val newState = (oldStateValue as? SelectRoomSizeUIState.Content ?: return)
                    .copy(selectedSize = size, buttonEnabled = enabled)
                if (_uiState.compareAndSet(oldStateValue, newState)) {
                    break
                }
            }
        }
    }

    private fun getRoomSizes() {
        // collectLatest cancels the handling of an emission that is still running when a newer one
        // arrives.
        taskManager.launch {
            val defaultOption = resourceProvider.getString(R.string.selection_wheel_empty_state)

            getRoomProfilesDataUseCase.run().collectLatest { result ->
                // The empty-state placeholder always comes first in the options
                val options = mutableListOf(RoomProfileMeasurement(0, defaultOption, defaultOption))
                result.onValue { data ->
                    val profiles = data.data.filterIsInstance<RoomProfileDataModel>()
                    // The type match ignores case, so "Bedroom" selects a profile typed "bedroom".
                    // If nothing matches, selectedProfile is null and only the placeholder is
                    // offered.
                    val selectedProfile = if (initialDiffuserType.isNotEmpty()) {
                        profiles.find {
                            it.type.lowercase() == initialDiffuserType.lowercase()
                        }
                    } else {
                        profiles.firstOrNull()
                    }

                    // Null when no profile was chosen, and then nothing is appended after the
                    // placeholder.
                    val profileMeasurements = selectedProfile?.measurements?.size
                    profileMeasurements?.let { options.addAll(it) }

                    // Analytics gets only the measurement values, without the placeholder; with no
                    // profile it gets an empty list.
                    logEvent(RoomProfileOptionsLoaded.RoomSizeOptionsLoaded(
                        analyticsScreen,
                        profileMeasurements?.map { it.value } ?: emptyList()
                    ))

                    Timber.i(
                        this@SelectRoomSizeViewModel,
                        message = "Get Room profile sizes result",
                        functionName = "getRoomSizes",
                        args = arrayOf(mapOf(
                            "options" to (profileMeasurements?.map { it.value }?: emptyList())
                        ))
                    )

                    // Builds a whole new Content, so an earlier selection and button flag are
                    // dropped and the other fields take their defaults.
                    while (true) {
                        val oldStateValue = _uiState.value
                        // The selection is always reset to options[0], the placeholder. The header
                        // is the chosen profile's name, so it is empty only when no profile was
                        // chosen.
                        val newState = SelectRoomSizeUIState.Content(
                            sizes = options,
                            selectedSize = options[0],
                            roomImageUrl = selectedProfile?.imageUrl ?: "",
                            selectedRoomType = selectedProfile?.name ?: ""
                        )
                        if (_uiState.compareAndSet(oldStateValue, newState)) {
                            break
                        }
                    }
                }.onFail { error ->
                    Timber.e(
                        this@SelectRoomSizeViewModel,
                        message = "Get Room profile sizes error",
                        t = error,
                        functionName = "getRoomSizes",
                    )
                    // Failure shows a generic error sheet built from string resources before the
                    // state is reset.
                    val errorTitle = resourceProvider.getString(R.string.global_error)
                    val errorMessage = resourceProvider.getString(R.string.error_something_went_wrong_try_again)
                    val okButton = resourceProvider.getString(R.string.global_ok)
                    handleErrorWithInfoSheet(
                        BottomSheetInfoMessageData(
                            message = errorMessage,
                            title = errorTitle,
                            button = okButton,
                        )
                    )
                    while (true) {
                        val oldStateValue = _uiState.value
                        // Falls back to the placeholder-only list; the image URL and room type
                        // keep the Content defaults.
                        val newState = SelectRoomSizeUIState.Content(sizes = options, selectedSize = options[0])
                        if (_uiState.compareAndSet(oldStateValue, newState)) {
                            break
                        }
                    }

                }
            }
        }
    }

    /**
     * Single entry point for view actions: Load fetches the sizes and SelectSize updates the
     * selection.
     */
    fun dispatcherViewAction(action: SelectRoomSizeViewAction) {
        when (action) {
            SelectRoomSizeViewAction.Load -> getRoomSizes()
            is SelectRoomSizeViewAction.SelectSize -> selectRoomSize(action.size)
        }
    }
}
