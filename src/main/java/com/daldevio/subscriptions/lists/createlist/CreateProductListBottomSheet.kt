/*
 * Presents a bottom sheet where the user names a new product list and submits it to a view model.
 * The name field checks a 30-unit length limit and a case-insensitive clash with
 * existingListNames. Submission runs through submitList, from the button or the keyboard Done key.
 * The view model's state then drives the sheet: Submitting locks the input, button and back
 * gesture, and ListCreated hands the new list to the coordinator and closes the sheet. Error shows
 * UiStateEffects until it is dismissed.
 */
package com.daldevio.subscriptions.lists.createlist

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ScreenEvents.CreateProductListScreenEvent
import com.daldevio.base.utility.contentDescription
import com.daldevio.base.utility.toEmojiString
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonTextWithProgressIndicator
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.valitextinput.ValiOutlinedTextInput
import com.daldevio.designsystem.components.valitextinput.ValiTextInputState
import com.daldevio.designsystem.components.valitextinput.ValiTextValidator
import com.daldevio.designsystem.components.valitextinput.rememberValiTextInputState
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.subscriptions.lists.ListActions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.koin.compose.viewmodel.koinViewModel

import androidx.activity.compose.BackHandler as BackHandlerEffect
import unnamed.BottomSheetNavigator
import unnamed.CoordinatorViewModel
import com.daldevio.subscriptions.R
import androidx.lifecycle.compose.LocalLifecycleOwner
import unnamed.SubscriptionsFlowLocal
import unnamed.UiStateEffects

/**
 * Bottom sheet for creating a new product list
 *
 * [CreateProductListContent] where the actual content gets served
 *
 */
@Composable
fun CreateProductListBottomSheet(
    bottomSheetNavigator: BottomSheetNavigator,
    coordinatorViewModel: CoordinatorViewModel,
    existingListNames: Set<String>,
    resetKey: Long,
    modifier: Modifier = Modifier,
    viewModel: CreateProductListViewModel = koinViewModel(),
) {

    val flow = SubscriptionsFlowLocal.current.asAnalyticsFlow()
    // Remembered so one screen event instance serves both the screen-view log and, through
    // onLogEvent, every button-tap event built from it.
    val logScreenEvent = remember { CreateProductListScreenEvent(flow) }
    AnalyticsScreenLog(logScreenEvent, LocalLifecycleOwner.current)

    // Collection follows the lifecycle, so state updates are only observed while the owner is at
    // least started.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // On success, pass the created list to the coordinator and close the sheet
    LaunchedEffect(uiState) {
        if (uiState is CreateProductListUiState.ListCreated) {
            // The explicit cast is needed because uiState is a delegated property, which Kotlin
            // cannot smart-cast after the is check.
            val state = (uiState as CreateProductListUiState.ListCreated)
            coordinatorViewModel.postListEvent(
                ListActions.CreateListRequested(
                    id = state.listId,
                    name = state.listName
                )
            )
            // Resetting before closing means the ListCreated value is not left in place to be
            // handled again on a later composition.
            viewModel.resetUiState()
            bottomSheetNavigator.onCloseBottomSheet()
        }
    }

    // Recomputed on every state change, so the lock clears as soon as the view model leaves
    // Submitting, whether it goes to ListCreated or Error.
    val isSubmitting = uiState is CreateProductListUiState.Submitting

    // Discard back event if an api request is in progress
    BackHandlerEffect(enabled = isSubmitting) {}

    // The trailing null passed with logScreenEvent becomes the params map of every event generated
    // here.
    CreateProductListContent(
        existingListNames = existingListNames,
        modifier = modifier,
        resetKey = resetKey,
        onCreate = viewModel::createList,
        isSubmitting = isSubmitting,
        onLogEvent = { generateEvent ->
            viewModel.logEvent(generateEvent(logScreenEvent, null))
        }
    )

    // Handle the error state
    if (uiState is CreateProductListUiState.Error)
        // Shown only for Error. Dismissing it returns the view model to its reset state.
        UiStateEffects(onDismiss = viewModel::resetUiState)
}

/**
 * Owns only the text field state; everything about the request's progress arrives through
 * isSubmitting, and results leave through onCreate.
 */
@Composable
private fun CreateProductListContent(
    onCreate: (String) -> Unit,
    existingListNames: Set<String>,
    resetKey: Long,
    modifier: Modifier = Modifier,
    isSubmitting: Boolean = false,
    onLogEvent: (((DefaultScreenViewedEvent, Map<String, Any>?) -> AnalyticsEvent) -> Unit)? = null
) {

    val focusManager = LocalFocusManager.current
    // Tied to this composable's lifetime, so a pending submit coroutine is cancelled if the
    // content leaves composition.
    val coroutineScope = rememberCoroutineScope()

    val listName = rememberValiTextInputState()
    // Read here because stringResource can only be called during composition, not inside the
    // coroutine that logs the tap.
    val btnText = stringResource(R.string.global_submit)

    // Shared by the button and the keyboard Done action so both paths trim, validate, log and
    // submit the same way.
    val onSubmitClick: () -> Unit = { submitList(coroutineScope, listName, onLogEvent, focusManager, onCreate, btnText) }

    // Runs on first composition and whenever the caller changes resetKey, dropping keyboard focus
    // and clearing the typed name so a reopened sheet starts empty.
    LaunchedEffect(resetKey) {
        focusManager.clearFocus()
        listName.value = null
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = PuraTheme.globalDimens.paddingLarge,
                top = PuraTheme.globalDimens.paddingSmallPlus,
                end = PuraTheme.globalDimens.paddingLarge,
                bottom = PuraTheme.globalDimens.padding48
            )
            .then(modifier),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Text(
            text = stringResource(R.string.create_list_title),
            style = PuraTheme.typography.bodyXLarge,
        )

        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmallPlus))

        Text(
            text = stringResource(R.string.create_list_description),
            style = PuraTheme.typography.bodySmall
        )

        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))

        val inputEnabled = !isSubmitting

        // Validators see the live, untrimmed value: the first rejects a name whose toEmojiString
        // result exceeds 30, e.g. 31 characters; the second rejects "groceries" when "Groceries"
        // already exists. " Groceries " passes here but fails once submitList trims it.
        ValiOutlinedTextInput(
            state = listName,
            validators = listOf(
                ValiTextValidator(
                    error = stringResource(R.string.create_list_input_error_max_length),
                    validator = { value -> value.toEmojiString().length <= 30 },
                ),
                ValiTextValidator(
                    error = stringResource(R.string.create_list_input_error_duplicate_name),
                    validator = { value -> existingListNames.none { value.equals(it, ignoreCase = true) } },
                )
            ),
            onValueChange = { listName.value = it },
            enabled = inputEnabled,
            label = {
                Text(text = stringResource(R.string.create_list_input_label))
            },
            options = KeyboardOptions(
                capitalization = KeyboardCapitalization.Sentences,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done,
            ),
            actions = KeyboardActions(
                onDone = { onSubmitClick() }
            ),
            singleLine = true,
        )

        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingXsmall))

        // Gated on validity, but the keyboard Done path skips this gate, which is why submitList
        // validates again itself.
        FilledButton(
            onClick = onSubmitClick,
            modifier = Modifier.contentDescription(stringResource(R.string.cd_global_submit_btn)),
            enabled = listName.isValid && !isSubmitting,
        ) {
            // While submitting, the button stays disabled and shows a progress indicator with its
            // text.
            ButtonTextWithProgressIndicator(
                text = btnText,
                showProgressIndicator = isSubmitting,
            )
        }

    }

}

/**
 * Performs the shared submit sequence; nothing is logged or sent when validation fails.
 */
private fun submitList(
    coroutineScope: CoroutineScope,
    listName: ValiTextInputState,
    onLogEvent: (((DefaultScreenViewedEvent, Map<String, Any>?) -> AnalyticsEvent) -> Unit)?,
    focusManager: FocusManager,
    onCreate: (String) -> Unit,
    btnText: String,
) {
    coroutineScope.launch {
        // Trim surrounding whitespace before validating
        listName.value = listName.value?.trim()

        // Validation runs on the trimmed value, so whitespace-only input becomes empty before the
        // checks.
        val isValid = listName.validate()

        if (isValid) {
            // The tap event carries the button text and whatever params the caller's generator
            // receives, which is null from the bottom sheet.
            onLogEvent?.invoke { event, params -> DefaultButtonTappedEvent(event, btnText, params) }
            // Clearing focus first dismisses the keyboard before the request starts and the input
            // becomes disabled.
            focusManager.clearFocus()
            // nonNullValue is read only after a successful validate, and the trimmed text is what
            // reaches the view model.
            onCreate(listName.nonNullValue)
        }

    }
}
