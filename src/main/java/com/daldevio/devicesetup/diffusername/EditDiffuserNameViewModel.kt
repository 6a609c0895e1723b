/*
 * Renames one diffuser, the one whose id is given when this view model is built. The view sends a
 * SaveName action, which logs an analytics tap and then starts the rename use case. Each result
 * the use case emits is mapped into uiState. Progress shows Loading, and a value gives
 * DiffuserNameUpdated with the submitted name. A failure logs the error, shows an info sheet and
 * returns the state to Content.
 */
package com.daldevio.devicesetup.diffusername

import android.app.Application

import com.daldevio.base.analytics.RoomProfileButtonTapped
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
import com.daldevio.datasources.usecase.ChangeDiffuserNameUseCase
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

@KoinViewModel
class EditDiffuserNameViewModel(
    application: Application,
    @InjectedParam val diffuserId: String
) : BaseViewModel(application) {

    override val domain: Domain = Domain.DEVICESETUP
    override val fileName: String = "EditDiffuserNameViewModel"

    /**
     * Starts as Content, so the edit form shows before any save; only editDiffuserName changes it
     * afterwards.
     */
    private val _uiState = MutableStateFlow<EditDiffuserNameUIState>(EditDiffuserNameUIState.Content)
    val uiState: StateFlow<EditDiffuserNameUIState> = _uiState.asStateFlow()

    val analyticsScreen = RoomProfile.EditDiffuserNameScreen(
        flow = AnalyticsAppFlow.DIFFUSER_SETTINGS
    )

    private val changeDiffuserNameUseCase: ChangeDiffuserNameUseCase by inject()

    /**
     * This is the single entry point for view actions, and SaveName is the only action it handles.
     */
    fun dispatcherViewAction(action: EditDiffuserNameViewAction) {
        when (action) {
            is EditDiffuserNameViewAction.SaveName -> {
                editDiffuserName(action.diffuserName)
            }
        }
    }

    /**
     * The analytics event is logged before the request starts, so the tap is recorded even when
     * the save later fails. Each call launches its own task on taskManager.
     */
    private fun editDiffuserName(diffuserName: String) {
        logEvent(
            RoomProfileButtonTapped.SaveDiffuserNameTapped(
                source = analyticsScreen,
                diffuserName = diffuserName
            )
        )
        taskManager.launch {
            changeDiffuserNameUseCase.run(
                requestValue = ChangeDiffuserNameUseCase.DiffuserNameParams(
                    deviceId = diffuserId,
                    name = diffuserName
                ),
            ).collectLatest {
                it.onProgress {
                    _uiState.update { EditDiffuserNameUIState.Loading }
                }.onValue {
                    Timber.i(
                        loggable = this@EditDiffuserNameViewModel,
                        message = "Edit diffuser name result",
                        functionName = ::editDiffuserName.name,
                    )
                    // The new state carries the name the user submitted, not a value read back
                    // from the result.
                    _uiState.update { EditDiffuserNameUIState.DiffuserNameUpdated(diffuserName = diffuserName) }
                }.onFail {
                    Timber.e(
                        loggable = this@EditDiffuserNameViewModel,
                        message = "Edit diffuser name error",
                        t = it,
                        functionName = ::editDiffuserName.name,
                    )
                    handleErrorWithInfoSheet(
                        BottomSheetInfoMessageData(
                            message = it.getErrorMessage(),
                            title = resourceProvider.getString(R.string.global_error),
                            button = resourceProvider.getString(R.string.global_ok)
                        )
                    )
                    // Resetting to Content after the error sheet is shown moves the view out of
                    // Loading.
                    _uiState.update { EditDiffuserNameUIState.Content }
                }
            }
        }
    }
}
