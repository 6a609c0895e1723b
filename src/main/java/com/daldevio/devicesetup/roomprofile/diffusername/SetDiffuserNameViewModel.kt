/*
 * Saves a diffuser name to the room profile, along with the injected diffuser id, type and the
 * optional size and height ids, and exposes the outcome as a state flow. dispatchViewAction sends
 * view actions to save or reset. Saving first logs an analytics event, then collects the use
 * case's flow inside taskManager. Progress moves the state to Loading, a posted result moves it to
 * DiffuserNameSaved, and any failure shows an error sheet and returns it to Content.
 */
package com.daldevio.devicesetup.roomprofile.diffusername

import android.app.Application
import com.daldevio.base.analytics.RoomProfileButtonTapped
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.RoomProfile
import com.daldevio.base.entities.BottomSheetInfoMessageData
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.usecase.PostRoomProfilesDataUseCase
import com.daldevio.rest.utility.getErrorMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import org.koin.android.annotation.KoinViewModel
import org.koin.core.annotation.InjectedParam
import org.koin.core.component.inject
import com.daldevio.base.R
import timber.log.Timber

@KoinViewModel
class SetDiffuserNameViewModel(
    application: Application,
    @InjectedParam val diffuserId: String,
    @InjectedParam val diffuserType: String,
    @InjectedParam val heightSelectedId: Long?,
    @InjectedParam val sizeSelectedId: Long?,
) : BaseViewModel(
        application = application,
    ) {
    override val domain: Domain = Domain.DEVICESETUP
    override val fileName: String = "SetDiffuserNameViewModel"
    /**
     * The state starts at Content, so the form shows at once; only progress from the use case
     * moves it to Loading.
     */
    private val _uiState = MutableStateFlow<SetDiffuserNameUIState>(SetDiffuserNameUIState.Content)
    val uiState: StateFlow<SetDiffuserNameUIState> = _uiState.asStateFlow()

    /**
     * The remote flag is read once, when the view model is built, so this instance keeps the same
     * analytics flow for its whole life.
     */
    val flow: AnalyticsAppFlow =
        if (FeatureFlags.Remote.isHomeOnboardingRefreshEnabled()) AnalyticsAppFlow.ONBOARDING_V2025 else AnalyticsAppFlow.AUTO_PAIR

    val analyticsScreen = RoomProfile.DiffuserNameScreen(flow)

    private val postRoomProfilesDataUseCase: PostRoomProfilesDataUseCase by inject()

    private fun saveDiffuserName(diffuserName: String) {
        // The tap event is logged before the request runs, so it is recorded even when the save
        // later fails.
        logEvent(RoomProfileButtonTapped.SaveDiffuserNameTapped(analyticsScreen, diffuserName = diffuserName))
        taskManager.launch {
            // Both failure paths share this handler: a failure from the flow (onFail) and a result
            // with isPosted false. It logs the error, shows an info sheet using the throwable's
            // message and localized title and button, then resets to Content so the user can try
            // again.
            val handleError: (Throwable) -> Unit = { throwable: Throwable ->
                Timber.e(
                    this@SetDiffuserNameViewModel,
                    "Save diffuser name error",
                    throwable,
                    "saveDiffuserName",
                )
                handleErrorWithInfoSheet(
                    BottomSheetInfoMessageData(
                        message = throwable.getErrorMessage(),
                        title = resourceProvider.getString(R.string.global_error),
                        button = resourceProvider.getString(R.string.global_ok),
                    ),
                )
                resetUiState()
            }

            // The arguments are positional (id, size, height, name, type), so this order must
            // match the request constructor; size and height may be null.
            postRoomProfilesDataUseCase
                .run(
                    PostRoomProfilesDataUseCase.PostRoomProfilesRequestValues(
                        diffuserId,
                        sizeSelectedId,
                        heightSelectedId,
                        diffuserName,
                        diffuserType,
                    ),
                ).collectLatest { uiState ->
                    uiState
                        .onProgress {
                            _uiState.value = SetDiffuserNameUIState.Loading
                        }.onValue { result ->
                            Timber.i(
                                this@SetDiffuserNameViewModel,
                                "Save diffuser name result",
                                null,
                                "saveDiffuserName",
                                mapOf(
                                    "result" to result.isPosted,
                                ),
                            )
                            // A response that arrives but reports isPosted false is treated as a
                            // failure, not a success.
                            if (result.isPosted) {
                                // The state carries the saved name, so observers get it directly
                                // from the state.
                                _uiState.value = SetDiffuserNameUIState.DiffuserNameSaved(diffuserName)
                            } else {
                                // A generic localized message is wrapped in a Throwable so the
                                // same handleError path can build the sheet.
                                val throwable = Throwable(getString(R.string.error_something_went_wrong))
                                handleError(throwable)
                            }
                        }.onFail(handleError)
                }
        }
    }

    private fun resetUiState() {
        _uiState.value = SetDiffuserNameUIState.Content
    }

    /**
     * Routes view actions to the private methods. ResetUiState sets the state back to Content
     * directly, without making any request.
     */
    fun dispatchViewAction(action: SetDiffuserNameViewAction) {
        when (action) {
            is SetDiffuserNameViewAction.SaveDiffuserName -> {
                saveDiffuserName(action.diffuserName)
            }
            SetDiffuserNameViewAction.ResetUiState -> {
                resetUiState()
            }
        }
    }
}
