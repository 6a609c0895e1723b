/*
 * Loads the fragrance for the injected fragranceCode as soon as the view model is built, and
 * exposes the outcome as a state flow that starts at Loading. The constructor dispatches
 * GetInitialData, which runs the use case inside the task manager and moves the state to Content
 * when a fragrance entity arrives. A missing entity or a failed result goes through one shared
 * error handler. That handler logs the error and shows an info sheet, which offers a retry that
 * reloads with a higher attempt count until the limit, then a leave button that sets Error.
 */
package com.daldevio.devicesetup.roomprofile.experiment

import android.app.Application
import com.daldevio.base.entities.BottomSheetInfoMessageData
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onValue
import com.daldevio.base.utility.orNetworkException
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.usecase.GetHomeFragranceUseCase
import com.daldevio.devicesetup.entity.RoomProfilesExperimentStateException
import com.daldevio.usersession.UserSessionScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.annotation.InjectedParam
import timber.log.Timber
import com.daldevio.base.R

@KoinViewModel
class RoomProfileExperimentOptInViewModel(
    application: Application,
    @InjectedParam val fragranceCode: String
) : BaseViewModel(application) {

    /**
     * The use case is resolved lazily from the user-session scope, so it is looked up on first
     * access inside getInitialData rather than at construction.
     */
    private val getHomeFragranceUseCase: GetHomeFragranceUseCase by
        UserSessionScope.getOrCreateScope().inject<GetHomeFragranceUseCase>()
    private val _uiState:
            MutableStateFlow<RoomProfileExperimentOptInUIState> =
        MutableStateFlow(RoomProfileExperimentOptInUIState.Loading)
    /**
     * Read-only view of _uiState, so only this class can change the screen state.
     */
    val uiState = _uiState.asStateFlow()
    override val domain: Domain = Domain.DEVICESETUP
    override val fileName: String = "RoomProfileExperimentOptInViewModel"

    init {
        dispatcherViewAction(RoomProfileExperimentOptInViewAction.GetInitialData)
    }

    private fun dispatcherViewAction(action: RoomProfileExperimentOptInViewAction) = when (action) {
        RoomProfileExperimentOptInViewAction.GetInitialData -> getInitialData()
    }

    /**
     * attempt counts the loads in one retry chain: it is 1 on the first call and rises by one each
     * time the user taps retry.
     */
    private fun getInitialData(attempt: Int = 1) {
        taskManager.executeSafely("com.daldevio.android.call_type.get_home_fragrance") {
            val onError: (Throwable) -> Unit = { throwable ->
                val error = throwable.orNetworkException()
                val errorMessage = error.message.orEmpty()
                Timber.e(
                    domain = domain,
                    fileName = fileName,
                    message = "Error while getting fragrance data",
                    t = error,
                    functionName = "getInitialData"
                )
                // Offer a retry for the first two attempts, then only let the user leave
                if (attempt > 2) {
                    // Example: loads 1 and 2 fail and the user taps retry each time, then load 3
                    // fails, so attempt is 3 and only the leave button is offered; tapping it
                    // moves the state to Error.
                    handleErrorWithInfoSheet(
                        data = BottomSheetInfoMessageData(
                            message = errorMessage,
                            button = resourceProvider.getString(R.string.global_leave),
                            onPrimaryButtonClicked = {
                                _uiState.update { RoomProfileExperimentOptInUIState.Error }
                            }
                        )
                    )
                } else {
                    handleErrorWithInfoSheet(
                        data = BottomSheetInfoMessageData(
                            message = errorMessage,
                            button = resourceProvider.getString(R.string.global_try_again),
                            onPrimaryButtonClicked = {
                                getInitialData(attempt = attempt + 1)
                            }
                        )
                    )
                }
            }
            // collectLatest handles each emitted result, and a newer emission cancels the handling
            // of the previous one.
            getHomeFragranceUseCase.run(GetHomeFragranceUseCase.FragranceCodeRequest(fragranceCode))
                .collectLatest { newValue ->
                    newValue.onValue { response ->
                        if (response.entity != null) {
                            _uiState.update {
                                // Any of the three entity fields that is null is passed on as an
                                // empty string.
                                RoomProfileExperimentOptInUIState.Content(
                                    fragranceName = response.entity?.name.orEmpty(),
                                    backgroundUrl = response.entity?.backgroundImageUrl.orEmpty(),
                                    vialUrl = response.entity?.vialUrl.orEmpty()
                                )
                            }
                        } else {
                            // A successful result without an entity is treated as a failure, so it
                            // gets the same log entry and retry sheet.
                            onError(RoomProfilesExperimentStateException())
                        }
                    }.onFail { error ->
                        onError(error)
                    }
                }
        }
    }
}
