/*
 * Shows an in-app experiment survey one question per page, driven by a view model.
 * DynamicExperimentSurveyScreen collects the view model's UI state. It calls onSurveySubmitted
 * once a Content state reports the survey as submitted, and onSurveyDismissed on an Error state.
 * It then hands the items and callbacks down. DynamicExperimentSurveyScreenContent shows a spinner
 * while loading; otherwise it shows a HorizontalPager with swiping turned off. Pages change only
 * through Next and the item's back button, which animate one shared PagerState in one remembered
 * coroutine scope. DynamicExperimentSurveyItem draws the current question as radio options or a
 * text field. Every answer goes to the view model as an AnswerQuestion action, and the screen
 * redraws from the state that comes back.
 */
package com.daldevio.devicesetup.experiment.survey

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.ButtonTappedEvents.Experiment as ButtonTappedExperiment
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.Experiment
import com.daldevio.base.analytics.ScreenEvents.ScreenEvent
import com.daldevio.baseui.utility.ViewModelBottomSheetMessageHandler
import com.daldevio.designsystem.components.BackButtonWithText
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.ProgressPlaceholder
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.TextInput
import com.daldevio.designsystem.components.textFieldDefaultFieldColors
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.devicesetup.entity.DynamicExperimentSurveyData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import androidx.activity.compose.BackHandler as BackHandlerEffect
import com.daldevio.base.R

@Composable
fun DynamicExperimentSurveyScreen(
    onSurveySubmitted: () -> Unit,
    onSurveyDismissed: () -> Unit,
    surveyId: String,
    fragranceName: String,
    viewModel: DynamicExperimentSurveyViewModel,
) {
    // Collection follows the lifecycle, so state updates are not gathered while the screen is
    // stopped.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // This is null for Loading and Error states, so the content call below falls back to an empty
    // list, an empty title and not submitted.
    val content = uiState as? DynamicExperimentSurveyUIState.Content
    // Keyed on uiState, so the check runs once for each new state rather than on every
    // recomposition.
    LaunchedEffect(uiState) {
        if (content?.surveySubmitted == true) {
            onSurveySubmitted()
        } else if (uiState is DynamicExperimentSurveyUIState.Error) {
            onSurveyDismissed()
        }
    }
    // The empty handler consumes system back presses, so the survey is left only through Dismiss,
    // submission or an error.
    BackHandlerEffect {}
    DynamicExperimentSurveyScreenContent(
        surveys = content?.items ?: emptyList(),
        onSurveyDismissed = onSurveyDismissed,
        surveyTitle = content?.surveyTitle ?: "",
        surveyId = surveyId,
        fragranceName = fragranceName,
        logEvent = viewModel::logEvent,
        logScreenEvent = viewModel::logScreenEvent,
        surveySubmitted = content?.surveySubmitted ?: false,
        isLoading = uiState is DynamicExperimentSurveyUIState.Loading,
        dispatcherViewAction = viewModel::dispatchViewAction,
    )
    ViewModelBottomSheetMessageHandler(viewModel, false, false)
}

/**
 * Stateless body of the survey: all data comes in as parameters, and every user action leaves
 * through the callbacks.
 */
@Composable
fun DynamicExperimentSurveyScreenContent(
    modifier: Modifier = Modifier,
    surveys: List<DynamicExperimentSurveyData>,
    onSurveyDismissed: () -> Unit,
    surveyTitle: String,
    surveyId: String,
    fragranceName: String,
    logEvent: (AnalyticsEvent) -> Unit,
    logScreenEvent: (ScreenEvent) -> Unit,
    surveySubmitted: Boolean,
    isLoading: Boolean,
    dispatcherViewAction: (DynamicExperimentSurveyViewAction) -> Unit,
) {
    // While loading, only a centred progress indicator is drawn, with no pager and no buttons.
    if (isLoading) {
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(PuraTheme.colors.background),
        ) {
            ProgressPlaceholder(
                modifier = Modifier.align(Alignment.Center),
                thicknessRes = R.dimen.progress_bar_thickness_medium,
                sizeRes = R.dimen.progress_bar_size_xxsmall,
            )
        }
    } else {
        val coroutineScope = rememberCoroutineScope()
        // The page count is read from surveys.size; an empty list gives zero pages.
        val pagerState = rememberPagerState { surveys.size }
        // With three questions, page 2 is the last page. With zero pages, pageCount - 1 is -1
        // while currentPage is 0, so this stays false.
        val isLastPage = pagerState.currentPage == pagerState.pageCount - 1
        // elementAtOrNull yields null for an empty list or an index past the end instead of
        // throwing.
        val currentItem = surveys.elementAtOrNull(pagerState.currentPage)
        // Rebuilt on each composition from the current question. It is the logged screen and the
        // source of the Next and Dismiss events.
        val currentScreen = Experiment.InAppSurveyScreen(
            surveyId,
            currentItem?.question.orEmpty(),
            AnalyticsAppFlow.ROOM_PROFILES_EXPERIMENT,
        )
        // Keyed on the question text, so a new screen event is logged when the shown question
        // changes. Two consecutive questions with identical text would log only once.
        LaunchedEffect(currentItem?.question) { // track screen when each question shown
            logScreenEvent(currentScreen)
        }
        Column(
            modifier = modifier
                .fillMaxSize()
                .background(PuraTheme.colors.background)
                .padding(bottom = PuraTheme.globalDimens.paddingXlarge),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // With userScrollEnabled = false, page changes happen only through the
            // animateScrollToPage calls here and in the item's back button.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f), // fill max width and all the available height
                userScrollEnabled = false,
            ) {
                // Each page draws currentItem, the item at pagerState.currentPage, rather than an
                // item chosen by the page's own index.
                DynamicExperimentSurveyItem(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState()),
                    pagerState = pagerState,
                    coroutineScope = coroutineScope,
                    data = currentItem,
                    surveyTitle = surveyTitle,
                    dispatcherViewAction = dispatcherViewAction,
                )
            }
            // On the last page this submits through the view model. On any earlier page it logs
            // NextTapped with the current question and answer, then animates one page forward.
            FilledButton(
                onClick = {
                    if (isLastPage) {
                        dispatcherViewAction(DynamicExperimentSurveyViewAction.SubmitSurvey)
                    } else {
                        logEvent(
                            ButtonTappedExperiment.NextTapped(
                                source = currentScreen,
                                surveyId = surveyId,
                                fragranceName = fragranceName,
                                questionText = currentItem?.question.orEmpty(),
                                answer = currentItem?.answer.orEmpty(),
                            ),
                        )
                        // animateScrollToPage suspends, so it runs in the scope remembered above,
                        // which is tied to this composition.
                        coroutineScope.launch {
                            pagerState.animateScrollToPage(pagerState.currentPage + 1)
                        }
                    }
                },
                enabled = currentItem?.answer != null && !surveySubmitted,
            ) {
                // The label follows the same isLastPage check as the click, so Submit and the
                // submit action always appear together.
                ButtonText(
                    text = if (isLastPage) stringResource(R.string.global_submit)
                    else stringResource(R.string.global_stepper_next),
                )
            }
            // The event is logged before onSurveyDismissed runs, so it carries the screen of the
            // question in view.
            TextButton(
                onClick = {
                    logEvent(
                        ButtonTappedExperiment.DismissSurveyTapped(
                            source = currentScreen,
                            surveyId = surveyId,
                            fragranceName = fragranceName,
                        ),
                    )
                    onSurveyDismissed()
                },
                modifier = Modifier
                    .padding(top = PuraTheme.globalDimens.paddingSmall),
            ) {
                ButtonText(text = stringResource(R.string.global_dismiss))
            }
        }
    }
}

/**
 * Draws one question: a back button from the second page on, the survey title, the numbered
 * question text, then either radio options or a free-text field.
 */
@Composable
fun DynamicExperimentSurveyItem(
    modifier: Modifier = Modifier,
    pagerState: PagerState,
    coroutineScope: CoroutineScope,
    data: DynamicExperimentSurveyData?,
    surveyTitle: String,
    dispatcherViewAction: (DynamicExperimentSurveyViewAction) -> Unit,
) {
    val question = data?.question.orEmpty()
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // Hidden on page 0, where there is no earlier page. Tapping it animates one page back in
        // the coroutine scope shared with the Next button.
        if (pagerState.currentPage > 0) BackButtonWithText(
            onBackClick = {
                coroutineScope.launch {
                    pagerState.animateScrollToPage(pagerState.currentPage - 1)
                }
            },
            modifier = Modifier.padding(PuraTheme.globalDimens.paddingLarge),
        )
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = PuraTheme.globalDimens.padding72),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = surveyTitle,
                modifier = Modifier.padding(horizontal = PuraTheme.globalDimens.paddingLarge),
                style = PuraTheme.typography.overline.copy(letterSpacing = 1.sp),
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = PuraTheme.globalDimens.paddingNormal)
                    .padding(
                        start = PuraTheme.globalDimens.paddingXlarge,
                        end = PuraTheme.globalDimens.paddingLarge,
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // The position is one-based: page 0 shows 1, and page 2 shows 3.
                Text(
                    text = stringResource(R.string.item_position, pagerState.currentPage + 1),
                    style = PuraTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Normal),
                )
                Text(
                    text = question,
                    modifier = Modifier.padding(horizontal = PuraTheme.globalDimens.paddingSmall),
                    style = PuraTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Normal),
                )
            }
            // A non-empty options list makes the question multiple choice. Non-null data with null
            // or empty options gets the text field. Null data shows neither.
            if (!data?.options.isNullOrEmpty()) {
                data?.options?.forEach { option ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = PuraTheme.globalDimens.paddingSmall)
                            .clickable {
                                // Tapping anywhere on the row sends the same action as the radio
                                // button itself.
                                dispatcherViewAction(DynamicExperimentSurveyViewAction.AnswerQuestion(data, option))
                            },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Selection comes from the answer stored in data, not from local state.
                        // The radio changes only after the view model emits data whose answer
                        // equals this option.
                        RadioButton(
                            selected = data.answer == option,
                            onClick = {
                                dispatcherViewAction(DynamicExperimentSurveyViewAction.AnswerQuestion(data, option))
                            },
                            colors = RadioButtonDefaults.colors(
                                selectedColor = PuraTheme.colors.onBackground,
                            ),
                        )
                        Text(
                            text = option,
                            style = PuraTheme.typography.body,
                        )
                    }
                }
            } else if (data != null) {
                Box(
                    modifier = Modifier
                        .height(dimensionResource(R.dimen.dynamic_experiment_survey_input_height))
                        .padding(horizontal = PuraTheme.globalDimens.paddingLarge)
                        .padding(
                            top = PuraTheme.globalDimens.padding42,
                            bottom = PuraTheme.globalDimens.paddingLarge,
                        )
                        .border(
                            PuraTheme.globalDimens.border1,
                            colorResource(R.color.grey_steel),
                            RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusLarge),
                        ),
                ) {
                    // The field shows the stored answer, and a null answer shows as empty text.
                    // Each edit dispatches AnswerQuestion with the full new text, which appears
                    // only once the updated state returns.
                    TextInput(
                        data.answer.orEmpty(),
                        { dispatcherViewAction(DynamicExperimentSurveyViewAction.AnswerQuestion(data, it)) },
                        modifier = Modifier
                            .padding(horizontal = PuraTheme.globalDimens.paddingNormal)
                            .padding(bottom = PuraTheme.globalDimens.paddingNormal),
                        colors = textFieldDefaultFieldColors(
                            focusedIndicatorColor = Color.Transparent,
                            disabledIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent,
                        ),
                    )
                }
            }
            // Leaves room below the last option or the input box at the end of the scrollable
            // column.
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))
        }
    }
}
