/*
 * Drives an in-app experiment survey: it fetches the survey definition from remote feature flags,
 * exposes it as a state flow, records answers and logs a completion analytics event. Loading
 * starts in init from the injected params, and every UI input goes through dispatchViewAction,
 * which routes it to a private handler. The state starts as Loading and becomes Content after a
 * successful fetch, or Error once the user leaves after the final failed attempt. Answering and
 * submitting act only on Content, so actions that arrive while loading or after an error are
 * dropped.
 */
package com.daldevio.devicesetup.experiment.survey

import android.app.Application
import com.daldevio.base.analytics.AppEvents.Experiment as AppEventsExperiment
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.Experiment
import com.daldevio.base.entities.BottomSheetInfoMessageData
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.utility.orNetworkException
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.devicesetup.entity.DynamicExperimentSurveyData
import com.daldevio.devicesetup.entity.RoomProfilesExperimentStateException
import com.daldevio.devicesetup.entity.toDynamicExperimentSurveyData
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.annotation.InjectedParam
import timber.log.Timber
import unnamed.DynamicExperimentSurveyParams
import com.daldevio.base.R

@KoinViewModel
class DynamicExperimentSurveyViewModel(
    application: Application,
    @InjectedParam val params: DynamicExperimentSurveyParams,
) : BaseViewModel(application) {

    override val fileName: String = "DynamicExperimentSurveyViewModel"

    override val domain: Domain = Domain.DEVICESETUP

    /**
     * Only this view model writes the state; the UI reads the read-only view below.
     */
    private val _uiState: MutableStateFlow<DynamicExperimentSurveyUIState> =
        MutableStateFlow(DynamicExperimentSurveyUIState.Loading)
    val uiState: StateFlow<DynamicExperimentSurveyUIState> = _uiState.asStateFlow()

    /**
     * The fetch starts as soon as the view model is created, so the UI sees Loading until it
     * resolves.
     */
    init {
        dispatchViewAction(
            DynamicExperimentSurveyViewAction.GetInitialData(
                params.surveyId,
                params.diffuserName,
                params.fragranceName
            )
        )
    }

    private fun answerQuestion(data: DynamicExperimentSurveyData, answer: String) {
        val existingState = (_uiState.value as? DynamicExperimentSurveyUIState.Content)
            ?: return
        // Items are matched by question text, so if two items share a question only the first is
        // updated; an unknown question is ignored.
        val index = existingState.items.indexOfFirst { it.question == data.question }
            .takeIf { it != -1 } ?: return
        // The new list is built from the snapshot read above, replacing the item at the matched
        // index with a copy that carries the answer.
        _uiState.update {
            existingState.copy(
                items = existingState.items.toMutableList()
                    .apply { (set(index, existingState.items[index].copy(answer = answer))) }
            )
        }
    }

    private fun getInitialData(
        surveyId: String,
        diffuserName: String,
        fragranceName: String,
        attempt: Int = 1
    ) {
        taskManager.launch {
            val data = FeatureFlags.Remote.getExperimentSurveysData(surveyId)
            if (data == null) {
                // With attempt starting at 1, attempts 1 and 2 offer a retry that calls again with
                // attempt + 1, and attempt 3 offers leave, so the survey is fetched at most three
                // times.
                val isFinalAttempt = attempt > 2
                val error = RoomProfilesExperimentStateException().orNetworkException()
                Timber.e(
                    domain = domain,
                    fileName = fileName,
                    functionName = "getInitialData",
                    t = error,
                    message = "Error while getting Experiment Survey Data"
                )
                handleErrorWithInfoSheet(
                    BottomSheetInfoMessageData(
                        message = error.message.orEmpty(),
                        button = resourceProvider.getString(
                            if (isFinalAttempt) R.string.global_leave else R.string.global_try_again
                        ),
                        onPrimaryButtonClicked = {
                            if (isFinalAttempt) {
                                // Only the final attempt's button sets Error; until then the state
                                // stays Loading.
                                _uiState.update { DynamicExperimentSurveyUIState.Error }
                            } else {
                                getInitialData(surveyId, diffuserName, fragranceName, attempt + 1)
                            }
                        }
                    )
                )
            } else {
                // A successful fetch replaces the whole state with fresh Content, so the submitted
                // flag starts false and no answers carry over.
                _uiState.update {
                    DynamicExperimentSurveyUIState.Content(
                        surveyTitle = data.surveyTitle.orEmpty(),
                        items = data.toDynamicExperimentSurveyData(
                            diffuserName,
                            fragranceName,
                            resourceProvider
                        )
                    )
                }
            }
        }
    }

    private fun submitSurvey() {
        val existingState = (_uiState.value as? DynamicExperimentSurveyUIState.Content) ?: return
        // Unanswered items are logged as empty strings so the answers list lines up index by index
        // with the questions list; the question text is empty when there are no items.
        logEvent(
            AppEventsExperiment.SurveyCompleted(
                screen = Experiment.InAppSurveyScreen(
                    surveyId = params.surveyId,
                    questionText = existingState.items.firstOrNull()?.question.orEmpty(),
                    flow = AnalyticsAppFlow.ROOM_PROFILES_EXPERIMENT
                ),
                questions = existingState.items.map { it.question },
                answers = existingState.items.map { it.answer.orEmpty() },
                fragranceName = params.fragranceName,
                surveyId = params.surveyId,
                sessionId = params.sessionId,
                isRepeatSession = params.isRepeat,
                attemptCount = params.attemptCount
            )
        )
        // The submitted flag is set only after the event is logged, and only while the state is
        // Content.
        _uiState.update { existingState.copy(surveySubmitted = true) }
    }

    /**
     * The when covers every case of the sealed action type, so a new action will not compile until
     * it is routed here.
     */
    fun dispatchViewAction(action: DynamicExperimentSurveyViewAction) {
        when (action) {
            is DynamicExperimentSurveyViewAction.GetInitialData -> getInitialData(
                action.surveyId,
                action.diffuserName,
                action.fragranceName
            )

            is DynamicExperimentSurveyViewAction.AnswerQuestion -> answerQuestion(
                action.data,
                action.answer
            )

            DynamicExperimentSurveyViewAction.SubmitSurvey -> submitSurvey()
        }
    }
}
