/*
 * Drives a screen for picking a room height while setting up a diffuser's room profile. Creating
 * the view model immediately dispatches a load that fetches room profiles, picks the one matching
 * the diffuser type (or the first), and publishes its heights behind a placeholder entry as
 * Content state. Picking a height updates the selection and enables saving unless the placeholder
 * is picked. Saving posts the profile with the picked height's id as parent room id and, if asked,
 * then enrolls the device in an experiment whose outcome decides success. Every UI change goes
 * through one StateFlow, and network work is launched through taskManager.
 */
package com.daldevio.devicesetup.roomprofile.roomheight

import android.app.Application
import com.daldevio.base.utility.EMPTY
import com.daldevio.base.analytics.RoomProfileButtonTapped
import com.daldevio.base.analytics.RoomProfileOptionsLoaded
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.RoomProfile
import com.daldevio.base.entities.BottomSheetInfoMessageData
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.RoomProfileDataModel
import com.daldevio.datasources.entity.RoomProfileMeasurement
import com.daldevio.datasources.usecase.GetRoomProfilesDataUseCase
import com.daldevio.datasources.usecase.PostRoomProfilesDataUseCase
import com.daldevio.datasources.usecase.PostRoomProfilesExperimentUseCase
import com.daldevio.rest.utility.getErrorMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.annotation.InjectedParam
import org.koin.core.component.inject
import timber.log.Timber
import com.daldevio.base.R

/**
 * The injected values fix the request for this instance: initialDiffuserType chooses which
 * profile's heights are shown and is sent back as the saved type, diffuserId and diffuserName
 * identify the device in both posts, and sizeSelectedId is sent as the room id.
 */
@KoinViewModel
internal class SelectRoomHeightViewModel(
    application: Application,
    @InjectedParam flow: AnalyticsAppFlow,
    @InjectedParam val initialDiffuserType: String,
    @InjectedParam val diffuserName: String,
    @InjectedParam val diffuserId: String,
    @InjectedParam val sizeSelectedId: Long?,
) : BaseViewModel(application) {
    override val domain = Domain.DEVICESETUP
    override val fileName: String = "SelectRoomHeightViewModel"

    /**
     * Starts as a default Content so the screen has a state before loading ends; every later
     * update copies the current value only when it is Content, so other states are left untouched.
     */
    private val _uiState: MutableStateFlow<SelectRoomHeightUIState> = MutableStateFlow(SelectRoomHeightUIState.Content())
    val uiState: StateFlow<SelectRoomHeightUIState> = _uiState.asStateFlow()

    private val getRoomProfilesDataUseCase: GetRoomProfilesDataUseCase by inject()
    private val postRoomProfilesDataUseCase: PostRoomProfilesDataUseCase by inject()
    private val postRoomProfilesExperimentUseCase: PostRoomProfilesExperimentUseCase by inject()
    /**
     * Shared by the options-loaded and save-tapped analytics events so both report the same screen
     * and flow.
     */
    val analyticsScreen = RoomProfile.RoomHeightScreen(flow)

    init {
        // Loading starts at construction, so the view does not need to request the heights itself.
        dispatcherViewAction(SelectRoomHeightViewAction.GetRoomHeights)
    }

    /**
     * Posts enabled = true for this device and reports through exactly one callback per emitted
     * value or failure. A response whose result is false becomes a Throwable with the generic
     * message, so the caller handles it the same way as a failed request.
     */
    private fun addUserToExperiment(
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit,
    ) {
        taskManager.launch {
            val logError = { error: Throwable ->
                Timber.e(this@SelectRoomHeightViewModel, "Room Profiles Experiment error", error, "addUserToExperiment")
            }
            postRoomProfilesExperimentUseCase.run(PostRoomProfilesExperimentUseCase.Request(deviceId = diffuserId, enabled = true)).collectLatest {
                it.onValue { response ->
                    Timber.i(
                        this@SelectRoomHeightViewModel,
                        "Room Profiles Experiment result",
                        null,
                        "addUserToExperiment",
                        args = arrayOf(mapOf("result" to response.result))
                    )

                    when {
                        response.result -> onSuccess()
                        else -> {
                            val error = Throwable(message = getString(R.string.error_something_went_wrong))
                            logError(error)
                            onError(error)
                        }
                    }
                }.onFail {
                    logError(it)
                    onError(it)
                }
            }
        }
    }

    private fun getRoomHeights() {

        taskManager.launch {
            val roomHeights = mutableListOf<RoomProfileMeasurement>()
            val emptyState = resourceProvider.getString(R.string.selection_wheel_empty_state)
            // A placeholder with id 0 whose label and value are both the empty-state text. It is
            // always first, so the initial selection is the placeholder and selectRoomHeight can
            // recognise it by value.
            roomHeights.add(RoomProfileMeasurement(id = 0L, label = emptyState, value = emptyState))
            getRoomProfilesDataUseCase.run().collectLatest {
                it.onValue { response ->
                    val profiles = response.data.filterIsInstance<RoomProfileDataModel>()
                    // The type match ignores case, so "Large" matches a profile of type "large".
                    // If a non-empty type matches nothing, roomProfileData is null and only the
                    // placeholder is shown, with an empty image URL and room name.
                    val roomProfileData = when {
                        initialDiffuserType.isNotEmpty() -> profiles.find { profile ->
                            profile.type.lowercase() == initialDiffuserType.lowercase()
                        }

                        else -> profiles.firstOrNull()
                    }

                    // A missing profile, measurements or height list adds nothing, leaving just
                    // the placeholder.
                    roomProfileData?.measurements?.height?.let { heights -> roomHeights.addAll(heights) }

                    // The logged options include the placeholder value as their first entry.
                    logEvent(RoomProfileOptionsLoaded.RoomHeightOptionsLoaded(analyticsScreen, roomHeights.map { rh -> rh.value }))
                    Timber.i(this@SelectRoomHeightViewModel, "Get Room profile heights result", null, "getRoomHeights", args = arrayOf(mapOf("options" to roomHeights.map { it.value })))
                    _uiState.update {
                        SelectRoomHeightUIState.Content(
                            heights = roomHeights,
                            heightSelected = roomHeights.getOrNull(index = 0)?.value ?: String.EMPTY,
                            roomImageUrl = roomProfileData?.imageUrl.orEmpty(),
                            selectedRoomType = roomProfileData?.name.orEmpty()
                        )
                    }
                }.onFail {
                    Timber.e(this@SelectRoomHeightViewModel, "Get Room profile heights error", it, "getRoomHeights")
                    handleErrorWithInfoSheet(
                        data = BottomSheetInfoMessageData(
                            message = resourceProvider.getString(R.string.error_something_went_wrong_try_again),
                            title = resourceProvider.getString(R.string.global_error),
                            button = resourceProvider.getString(R.string.global_ok)
                        )
                    )
                    // After a load error the wheel still shows the placeholder and selects it, so
                    // the user sees a usable but empty list behind the error sheet.
                    _uiState.update { SelectRoomHeightUIState.Content(heights = roomHeights, heightSelected = emptyState) }
                }
            }
        }
    }

    /**
     * Heights come from the action rather than from state, so the id lookup uses whatever list the
     * view passes in.
     */
    private fun saveRoomProfile(heightSelected: String, roomHeights: List<RoomProfileMeasurement>, addUserToExperiment: Boolean) {
        logEvent(RoomProfileButtonTapped.SaveRoomProfileTapped(analyticsScreen))
        taskManager.launch {
            // Matches by value, not label. Picking the placeholder gives 0, and a value not in the
            // list gives null; either is sent as parentRoomId.
            val postId = roomHeights.find { it.value == heightSelected }?.id
            val logError = { error: Throwable ->
                Timber.e(this@SelectRoomHeightViewModel, "Save Room profile error", error, "saveRoomProfile")
            }
            // Clears loading and flags the save as done; if the state is not Content at that
            // moment, nothing changes.
            val showSuccess: () -> Unit = {
                val currentState = _uiState.value as? SelectRoomHeightUIState.Content
                if (currentState != null) {
                    _uiState.update {
                        currentState.copy(
                            loading = false,
                            roomProfileSaved = true
                        )
                    }
                }
            }

            // Shows the error's own message in the info sheet, then clears loading so the button
            // becomes usable again.
            val handleError: (Throwable) -> Unit = { error ->
                handleErrorWithInfoSheet(
                    data = BottomSheetInfoMessageData(
                        message = error.getErrorMessage(),
                        title = resourceProvider.getString(R.string.global_error),
                        button = resourceProvider.getString(R.string.global_ok)
                    )
                )
                val currentState = _uiState.value as? SelectRoomHeightUIState.Content
                if (currentState != null) {
                    _uiState.update { currentState.copy(loading = false) }
                }
            }
            val postRoomProfileStatusData =
                postRoomProfilesDataUseCase.run(
                    PostRoomProfilesDataUseCase.PostRoomProfilesRequestValues(
                        deviceId = diffuserId,
                        roomId = sizeSelectedId,
                        parentRoomId = postId,
                        name = diffuserName,
                        type = initialDiffuserType
                    )
                )
            postRoomProfileStatusData.collectLatest {
                // Loading set here stays on until showSuccess or handleError clears it.
                it.onProgress {
                    val currentState = _uiState.value as? SelectRoomHeightUIState.Content
                    if (currentState != null) {
                        _uiState.update { currentState.copy(loading = true) }
                    }
                }.onValue { result ->
                    Timber.i(
                        this@SelectRoomHeightViewModel,
                        "Save Room profile result",
                        null,
                        "saveRoomProfile",
                        args = arrayOf(mapOf("result" to result.isPosted))
                    )
                    when {
                        // When enrolling in the experiment after a successful post, its outcome decides success
                        result.isPosted && addUserToExperiment -> addUserToExperiment(onSuccess = showSuccess, onError = handleError)

                        // Without experiment enrollment, a successful post is enough to report
                        // success.
                        result.isPosted -> showSuccess()

                        else -> {
                            // A post that completes but reports isPosted false is turned into a
                            // generic error and handled like a failed request.
                            val error = Throwable(message = getString(R.string.error_something_went_wrong))
                            logError(error)
                            handleError(error)
                        }
                    }
                }.onFail {
                    logError(it)
                    handleError(it)
                }
            }
        }
    }

    private fun selectRoomHeight(heightSelected: String) {
        val currentState = _uiState.value as? SelectRoomHeightUIState.Content
        if (currentState != null) {
            // The comparison is against the placeholder text, so the button is disabled only when
            // that exact string is picked.
            val isEmptyState = heightSelected == resourceProvider.getString(R.string.selection_wheel_empty_state)
            _uiState.update {
                currentState.copy(
                    heightSelected = heightSelected,
                    buttonEnabled = !isEmptyState
                )
            }
        }
    }

    /**
     * Single entry point for view actions. The when is the expression body and has no else branch,
     * so it must list every action type, and a new action needs a branch here.
     */
    fun dispatcherViewAction(action: SelectRoomHeightViewAction) = when (action) {
        SelectRoomHeightViewAction.GetRoomHeights -> getRoomHeights()
        is SelectRoomHeightViewAction.SelectRoomHeight -> selectRoomHeight(heightSelected = action.heightSelected)
        is SelectRoomHeightViewAction.SaveRoomProfile -> saveRoomProfile(
            heightSelected = action.heightSelected,
            roomHeights = action.roomHeights,
            addUserToExperiment = action.addUserToExperiment
        )
    }
}
