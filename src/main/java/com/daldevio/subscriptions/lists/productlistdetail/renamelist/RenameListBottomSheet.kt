/*
 * Renders the content of a sheet for renaming a list. It shows a title, the current name and a
 * single-line input that checks the new name against a length limit and against existing names.
 * The keyboard's Done action and the button both run the same submit lambda. That lambda trims the
 * text, validates it, optionally logs a button-tap event, clears focus, and then hands the trimmed
 * name to the caller. While isLoading is true, both the input and the button are disabled and the
 * button shows a progress indicator.
 */
package com.daldevio.subscriptions.lists.productlistdetail.renamelist

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.utility.contentDescription
import com.daldevio.base.utility.toEmojiString
import com.daldevio.designsystem.components.ButtonTextWithProgressIndicator
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.valitextinput.ValiOutlinedTextInput
import com.daldevio.designsystem.components.valitextinput.ValiTextValidator
import com.daldevio.designsystem.components.valitextinput.rememberValiTextInputState
import com.daldevio.designsystem.theme.PuraTheme

import kotlinx.coroutines.launch

import unnamed.R

/**
 * @param currentListName The current name of the list, displayed above the input
 * @param existingListNames Set of all existing list names (for duplicate validation)
 * @param onSubmitClick Callback invoked with the new list name when user submits
 * @param isLoading Whether the rename operation is in progress
 */
@Composable
fun RenameListBottomSheet(
    currentListName: String,
    existingListNames: Set<String>,
    onSubmitClick: (newListName: String) -> Unit,
    modifier: Modifier = Modifier,
    isLoading: Boolean = false,
    logEvent: (((DefaultScreenViewedEvent, Map<String, Any>) -> AnalyticsEvent) -> Unit)? = null,
) {
    // Remembered across recompositions. It holds both the typed text and its validity, which the
    // submit lambda and the button's enabled flag read.
    val listNameInputState = rememberValiTextInputState()
    val focusManager = LocalFocusManager.current
    val scope = rememberCoroutineScope()
    // Resolved once so the button label and the analytics event carry the same text.
    val actionBtnText = stringResource(R.string.rename_list_action)

    // Shared by the keyboard Done action and the button, so both submit paths trim, validate, log
    // and notify in the same order.
    val handleSubmit: () -> Unit = {
        scope.launch {
            // Trimming before validation means the validators see the same text that gets
            // submitted. For example, "  Books " becomes "Books", which then fails the duplicate
            // check if "books" already exists.
            listNameInputState.value = listNameInputState.value?.trim()
            // When validation fails, nothing is logged and onSubmitClick is not called. The input
            // stays as it is, now trimmed.
            if (listNameInputState.validate()) {
                // The caller supplies the screen event and params, and this lambda only builds the
                // tap event from them. When logEvent is null, logging is skipped entirely.
                logEvent?.invoke { screenViewedEvent, params ->
                    DefaultButtonTappedEvent(
                        screenViewedEvent,
                        actionBtnText,
                        params,
                    )
                }
                // Focus is dropped from the input before the caller is notified.
                focusManager.clearFocus()
                // Passes the already-trimmed text, not the raw input.
                onSubmitClick(listNameInputState.nonNullValue)
            }
        }
    }

    // The caller's modifier is chained after the default width and padding. Those defaults always
    // apply, and the caller's modifier wraps the padded column.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = PuraTheme.globalDimens.paddingLarge,
                top = PuraTheme.globalDimens.paddingSmallPlus,
                end = PuraTheme.globalDimens.paddingLarge,
                bottom = PuraTheme.globalDimens.padding48,
            )
            .then(modifier),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Header
        Text(
            text = stringResource(R.string.rename_list_title),
            style = PuraTheme.typography.bodyXLarge,
        )

        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmallPlus))

        // Current list name as helper text
        Text(
            text = currentListName,
            style = PuraTheme.typography.bodySmall.copy(
                color = PuraTheme.colors.textSecondary,
            ),
        )

        // The input below has two validators. The first accepts text whose length after
        // toEmojiString is at most 30. The second rejects any name that equals an existing one
        // ignoring case, e.g. "Books" against "BOOKS".
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding32))

        // Text input
        ValiOutlinedTextInput(
            state = listNameInputState,
            onValueChange = { listNameInputState.value = it },
            enabled = !isLoading,
            label = {
                Text(text = stringResource(R.string.create_list_input_label))
            },
            placeholder = {
                Text(text = stringResource(R.string.create_list_input_placeholder))
            },
            validators = listOf(
                ValiTextValidator(
                    error = stringResource(R.string.create_list_input_error_max_length),
                    validator = { text -> text.toEmojiString().length <= 30 },
                ),
                ValiTextValidator(
                    error = stringResource(R.string.create_list_input_error_duplicate_name),
                    validator = { text ->
                        existingListNames.none { it.equals(text, ignoreCase = true) }
                    },
                ),
            ),
            options = KeyboardOptions(
                capitalization = KeyboardCapitalization.Sentences,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done,
            ),
            actions = KeyboardActions(
                onDone = { handleSubmit() },
            ),
            singleLine = true,
        )

        // The button is enabled only while the input state reports valid and no rename is in
        // progress, which blocks repeated submits during loading.
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingXsmall))

        // Rename button
        FilledButton(
            onClick = handleSubmit,
            horizontalPadding = 0.dp,
            enabled = listNameInputState.isValid && !isLoading,
            modifier = Modifier.contentDescription(
                stringResource(R.string.cd_rename_list_rename_btn),
            ),
        ) {
            // The label stays as actionBtnText, and the spinner is shown alongside it only while
            // isLoading is true.
            ButtonTextWithProgressIndicator(
                text = actionBtnText,
                showProgressIndicator = isLoading,
            )
        }
    }
}
