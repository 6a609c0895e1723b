/*
 * Keeps the room profile screen state in one StateFlow, seeded from the injected initial values.
 * Screen actions pass through dispatcherViewAction. Submitted edits replace the diffuser type,
 * room name or diffuser name and raise the matching changed flag. Acknowledgements clear those
 * flags. Construction dispatches GetInitialData, which collects the diffuser observed for
 * diffuserId and copies a differing non-empty profile type and diffuser name into the state
 * without touching the flags.
 */
package com.daldevio.devicesetup.roomprofile

import android.app.Application
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.RoomProfile
import com.daldevio.base.utility.onValue
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.usecase.ObserveDiffuserUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.annotation.InjectedParam
import org.koin.core.component.inject

@KoinViewModel
class RoomProfileViewModel(
    application: Application,
    @InjectedParam
    val diffuserId: String,
    @InjectedParam
    val initialDiffuserType: String,
    @InjectedParam
    val initialDiffuserName: String,
    @InjectedParam
    val initialRoomName: String
): BaseViewModel(application) {

    /**
     * Both changed flags start false through Content's defaults, and uiState exposes this flow
     * read-only.
     */
    private val _uiState = MutableStateFlow<RoomProfileUIState>(
        RoomProfileUIState.Content(
            diffuserType = initialDiffuserType,
            diffuserName = initialDiffuserName,
            roomName = initialRoomName,
        )
    )
    val uiState = _uiState.asStateFlow()

    val analyticsScreen = RoomProfile.RoomProfileScreen(AnalyticsAppFlow.DIFFUSER_SETTINGS)

    /**
     * Resolved through Koin on first access, which happens inside the coroutine started by
     * startDiffuserObservation.
     */
    private val observeDiffuser: ObserveDiffuserUseCase by inject()

    /**
     * Each action maps to exactly one private handler.
     */
    fun dispatcherViewAction(action: RoomProfileViewAction) {
        when(action) {
            is RoomProfileViewAction.CheckIfDataChanged -> {
                checkIfDataHasChanged(
                    updatedDiffuserName = action.diffuserName,
                    updatedDiffuserType = action.diffuserType,
                    updatedRoomName = action.roomName
                )
            }
            RoomProfileViewAction.GetInitialData -> startDiffuserObservation()
            is RoomProfileViewAction.SetDataChangeNotified -> {
                setDataChangeNotified(
                    diffuserNameChanged = action.diffuserNameChanged,
                    diffuserTypeChanged = action.diffuserTypeChanged
                )
            }
        }
    }
    private fun checkIfDataHasChanged(
        updatedDiffuserName: String,
        updatedDiffuserType: String,
        updatedRoomName: String,
    ) {
        // If the state is not Content, both equality checks come out false, but the null checks
        // below then block every update.
        val currentContent = _uiState.value as? RoomProfileUIState.Content
        val diffuserTypeIsEqual = updatedDiffuserType == currentContent?.diffuserType
        val diffuserNameIsEqual = updatedDiffuserName == currentContent?.diffuserName

        /* Update diffuserType and roomName if applicable.*/
        if(
            !diffuserTypeIsEqual
            && updatedDiffuserType.isNotEmpty()
            && updatedRoomName.isNotEmpty()
            && currentContent != null
        ) {
            // Type and room name change together, and only when both submitted values are
            // non-empty. For example, type "A" to "B" with room "" leaves the state untouched even
            // though the type differs.
            _uiState.update {
                currentContent.copy(
                    diffuserType = updatedDiffuserType,
                    diffuserTypeChanged = true,
                    roomName = updatedRoomName
                )
            }
        }

        /* Update diffuserName if applicable.*/
        if(!diffuserNameIsEqual && updatedDiffuserName.isNotEmpty() && currentContent != null) {
            // Builds on the state the type branch may have just written, falling back to the
            // snapshot. Submitting a new type and a new name in one call therefore keeps both
            // changes and both flags.
            _uiState.update {
                (it as? RoomProfileUIState.Content ?: currentContent).copy(
                    diffuserName = updatedDiffuserName,
                    diffuserNameChanged = true
                )
            }
        }
    }

    private fun setDataChangeNotified(diffuserNameChanged: Boolean, diffuserTypeChanged: Boolean) {
        val currentContent = _uiState.value as? RoomProfileUIState.Content

        if(currentContent != null) {
            var updatedContent: RoomProfileUIState.Content = currentContent
            // Clears only the flags the caller reports as shown. Passing false for both writes the
            // unchanged snapshot back.
            if(diffuserNameChanged && diffuserTypeChanged) {
                updatedContent = currentContent.copy(
                    diffuserTypeChanged = false,
                    diffuserNameChanged = false
                )
            } else if(diffuserNameChanged) {
                updatedContent = currentContent.copy(
                    diffuserNameChanged = false
                )
            } else if(diffuserTypeChanged) {
                updatedContent = currentContent.copy(
                    diffuserTypeChanged = false
                )
            }
            // The copy was built from the snapshot read above, and the current value inside update
            // is ignored.
            _uiState.update { updatedContent }
        }
    }

    private fun startDiffuserObservation() {
        taskManager.launch {
            val diffuserRequest = ObserveDiffuserUseCase.DiffuserRequest(
                diffuserId = diffuserId
            )
            // collectLatest cancels handling of an emission still in progress when a newer one
            // arrives.
            observeDiffuser.run(
                requestValue = diffuserRequest
            ).collectLatest {
                it.onValue {
                    val theDiffuser = it.diffuser
                    // Re-read on every emission so comparisons see the latest state, including
                    // user edits.
                    val currentContent = _uiState.value as? RoomProfileUIState.Content

                    // Observed values are ignored while the state's name or type is empty.
                    // Submitted edits must also be non-empty, so an empty initial name keeps this
                    // guard active until a non-empty name is submitted.
                    if(
                        currentContent?.diffuserName.isNullOrEmpty()
                        || currentContent?.diffuserType.isNullOrEmpty()
                    ) {
                        return@onValue
                    }

                    theDiffuser?.let {
                        val roomProfile = it.roomProfile

                        roomProfile?.let {
                            // The observed name is unwrapped through diffuserName.name.value
                            // before comparing.
                            val diffuserNameIsEqual =
                                currentContent?.diffuserName == theDiffuser.diffuserName.name.value

                            if(
                                roomProfile.type != currentContent?.diffuserType
                                && roomProfile.type.isNotEmpty()
                                && currentContent != null
                            ) {
                                // Gated on the type alone, so the room name is copied even when
                                // empty. Unlike the edit path, the changed flags are left as they
                                // are.
                                _uiState.update {
                                    currentContent.copy(
                                        diffuserType = roomProfile.type,
                                        roomName = roomProfile.name
                                    )
                                }
                            }

                            if(
                                !diffuserNameIsEqual
                                && theDiffuser.diffuserName.name.value.isNotEmpty()
                                && currentContent != null
                            ) {
                                // Reads the current value so a type and room change written just
                                // above is kept.
                                _uiState.update {
                                    (it as? RoomProfileUIState.Content ?: currentContent).copy(
                                        diffuserName = theDiffuser.diffuserName.name.value
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Init runs after the property initializers above, so _uiState and the use case delegate exist
     * before observation starts.
     */
    init {
        dispatcherViewAction(RoomProfileViewAction.GetInitialData)
    }
}
