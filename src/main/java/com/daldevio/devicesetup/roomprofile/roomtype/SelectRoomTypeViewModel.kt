/*
 * Loads room type options for the device setup screen and tracks which one the user picks.
 * Construction dispatches LoadRoomTypes, which launches a task that puts a placeholder entry
 * first, collects room profiles from the use case with refresh set, logs the options for analytics
 * and publishes Content. A failure shows an info sheet whose retry button dispatches LoadRoomTypes
 * again, and still publishes Content holding only the placeholder. Selections arrive through
 * dispatcherViewAction as RoomTypeSelected and take effect only once the state is Content. The
 * continue button stays disabled whenever the selection equals the placeholder text.
 */
package com.daldevio.devicesetup.roomprofile.roomtype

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
import com.daldevio.base.utility.orNetworkException
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.RoomProfileDataModel
import com.daldevio.datasources.usecase.GetRoomProfilesDataUseCase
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
 * initialDiffuserType is compared with each fetched profile's type to preselect a matching room;
 * null or no match leaves the placeholder selected.
 */
@KoinViewModel
class SelectRoomTypeViewModel(
    application: Application,
    @InjectedParam flow: AnalyticsAppFlow,
    @InjectedParam val initialDiffuserType: String?
) : BaseViewModel(application) {
    override val domain: Domain = Domain.DEVICESETUP
    override val fileName: String = "SelectRoomTypeViewModel"

    /**
     * Starts as Loading and only getRoomTypes moves it to Content; selectRoomType does nothing
     * until then.
     */
    private val _uiState =
        MutableStateFlow<SelectRoomTypeUIState>(SelectRoomTypeUIState.Loading)
    val uiState: StateFlow<SelectRoomTypeUIState> = _uiState.asStateFlow()
    val analyticsScreen = RoomProfile.RoomTypeScreen(flow)
    private val getRoomProfilesDataUseCase: GetRoomProfilesDataUseCase by inject()

    /**
     * Kotlin runs initializers in declaration order, so _uiState and the use case delegate above
     * already exist when this first load is dispatched.
     */
    init {
        dispatcherViewAction(SelectRoomTypeViewAction.LoadRoomTypes)
    }

    private fun getRoomTypes() {
        taskManager.launch {
            val optionNotSelectedText = resourceProvider.getString(
                R.string.selection_wheel_empty_state
            )
            // The placeholder always sits at index 0, ahead of the fetched profiles, so both the
            // default selection and the error path can read roomTypes[0].
            val roomTypes = mutableListOf<RoomProfileDataModel>().apply {
                add(RoomProfileDataModel.empty(optionNotSelectedText))
            }
            getRoomProfilesDataUseCase.run(
                GetRoomProfilesDataUseCase.RoomProfilesRequest(
                    refresh = true
                )
            ).collectLatest { result ->
                result.onValue { response ->
                    val profiles = response.data.filterIsInstance<RoomProfileDataModel>()
                    profiles.map { it.measurements }
                    roomTypes.addAll(profiles)
                    // The logged options include the placeholder name as their first entry.
                    logEvent(
                        RoomProfileOptionsLoaded.RoomTypeOptionsLoaded(
                            screen = analyticsScreen,
                            options = roomTypes.map { it.name }
                        )
                    )
                    Timber.i(
                        this,
                        "Get Room profile types result",
                        functionName = "getRoomTypes",
                        args = arrayOf(mapOf(
                            "options" to roomTypes
                        ))
                    )
                    _uiState.update {
                        // A profile whose type equals initialDiffuserType supplies the selection;
                        // otherwise the first entry, the placeholder, is used. For example, with
                        // initialDiffuserType null the placeholder is selected and the button is
                        // disabled.
                        val selectedRoomType = profiles.firstOrNull { it.type == initialDiffuserType }?.name ?: roomTypes.getOrNull(0)?.name.orEmpty()
                        // Enablement compares display names, not positions, so a fetched profile
                        // named exactly like the placeholder text would also leave the button
                        // disabled.
                        val isOptionsSelected = selectedRoomType != resourceProvider.getString(
                            R.string.selection_wheel_empty_state
                        )
                        SelectRoomTypeUIState.Content(
                            roomTypes = roomTypes,
                            selectedType = selectedRoomType,
                            buttonEnabled = isOptionsSelected
                        )
                    }
                }.onFail { exception ->
                    val translatedException = exception.orNetworkException()
                    Timber.e(
                        this,
                        "Get Room profile types error",
                        translatedException,
                        functionName = "getRoomTypes"
                    )
                    val error = translatedException.getErrorMessage()
                    // The retry button dispatches LoadRoomTypes, which starts a new load with a
                    // fresh list.
                    handleErrorWithInfoSheet(
                        BottomSheetInfoMessageData(
                            message = error,
                            title = resourceProvider.getString(R.string.global_error),
                            button = resourceProvider.getString(R.string.global_try_again),
                            onPrimaryButtonClicked = {
                                dispatcherViewAction(SelectRoomTypeViewAction.LoadRoomTypes)
                            }
                        )
                    )
                    // State still leaves Loading, so the screen shows the placeholder-only list
                    // with the button disabled until a reload succeeds.
                    _uiState.update {
                        SelectRoomTypeUIState.Content(
                            roomTypes = roomTypes,
                            selectedType = roomTypes[0].name,
                            buttonEnabled = false
                        )
                    }
                }
            }
        }
    }

    private fun selectRoomType(selectedType: String) {
        // Selections made while the state is still Loading are dropped.
        val currentState = (_uiState.value as? SelectRoomTypeUIState.Content) ?: return
        // Picking the placeholder disables the button again; any other name enables it.
        val isOptionSelected =
            selectedType != resourceProvider.getString(R.string.selection_wheel_empty_state)
        _uiState.update {
            currentState.copy(
                selectedType = selectedType,
                buttonEnabled = isOptionSelected
            )
        }
    }

    fun dispatcherViewAction(viewAction: SelectRoomTypeViewAction) {
        // Routes each view action: RoomTypeSelected goes to selectRoomType and LoadRoomTypes goes
        // to getRoomTypes.
        return when (viewAction) {
            is SelectRoomTypeViewAction.RoomTypeSelected -> selectRoomType(viewAction.selectedType)
            SelectRoomTypeViewAction.LoadRoomTypes -> getRoomTypes()
        }
    }
}
