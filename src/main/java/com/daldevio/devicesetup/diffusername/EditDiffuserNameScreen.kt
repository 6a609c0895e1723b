/*
 * Renders a screen for renaming a diffuser and connects it to the view model's state. The private
 * content composable keeps the typed text in local input state, limits its length, and sends a
 * SaveName action when the button is pressed. The outer composable collects the view model's UI
 * state. It turns Loading into a disabled button with a progress indicator, and passes a
 * DiffuserNameUpdated result back to the caller through onDiffuserNameChanged. The diffuserName
 * parameter is only used as the text field's starting value.
 */
package com.daldevio.devicesetup.diffusername

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.utility.toEmojiString
import com.daldevio.base.utility.toSentenceCase
import com.daldevio.baseui.utility.ViewModelBottomSheetMessageHandler
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonTextOrProgressIndicator
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.components.valitextinput.ValiOutlinedTextInput
import com.daldevio.designsystem.components.valitextinput.getDiffuserNameSupportiveText
import com.daldevio.designsystem.components.valitextinput.rememberValiTextInputState
import com.daldevio.designsystem.theme.PuraTheme

import unnamed.AnalyticsLocal
import com.daldevio.base.R.string as FragranceSetupStrings
import com.daldevio.base.R.string as GlobalStrings
import unnamed.TextInputType

@Composable
fun EditDiffuserNameScreen(
    diffuserName: String,
    onBackButtonClicked: () -> Unit,
    onDiffuserNameChanged: (String) -> Unit,
    viewModel: EditDiffuserNameViewModel
) {
    // Collection follows the lifecycle, so state is gathered only while the screen's lifecycle is
    // at least started.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()

    AnalyticsScreenLog(viewModel.analyticsScreen, AnalyticsLocal.current)

    val state = uiState.toUiState()
    // The effect restarts only when the state differs from the previous one. Because
    // DiffuserNameUpdated is a data class, a second DiffuserNameUpdated("Den") that directly
    // follows an equal one does not call the caller again.
    LaunchedEffect(key1 = state){
        when(val currentState = uiState.toUiState()){
            is EditDiffuserNameUIState.DiffuserNameUpdated ->{
                // Only this state reaches the caller; Content and Loading fall through without a
                // callback.
                onDiffuserNameChanged(currentState.diffuserName)
            }
            else -> {
                // do nothing;
            }
        }
    }

    EditDiffuserNameScreenContent(
        diffuserName = diffuserName,
        isLoading = uiState.toUiState() is EditDiffuserNameUIState.Loading,
        onBackButtonClicked = onBackButtonClicked,
        onViewAction = viewModel::dispatcherViewAction,
    )

    ViewModelBottomSheetMessageHandler(viewModel = viewModel)
}

/**
 * Reading value during composition makes the caller recompose whenever the collected state
 * changes.
 */
private fun State<EditDiffuserNameUIState>.toUiState(): EditDiffuserNameUIState {
    return this.value
}

@Composable
private fun EditDiffuserNameScreenContent(
    diffuserName: String,
    isLoading: Boolean,
    onBackButtonClicked: () -> Unit,
    onViewAction: (EditDiffuserNameViewAction) -> Unit,
){
    // Edits stay in this local state until save; the view model sees the text only through
    // SaveName.
    val diffuserNameState = rememberValiTextInputState(valueInput = diffuserName)

    Scaffold(
        modifier = Modifier.windowInsetsPadding(WindowInsets.ime),
        containerColor = PuraTheme.colors.background,
        contentWindowInsets = WindowInsets.ime.union(WindowInsets.safeDrawing)
    ) { contentPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(PuraTheme.colors.background)
                .padding(contentPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TopNavigationBar(
                onBackButtonClicked = onBackButtonClicked,
                topNavLabel = stringResource(GlobalStrings.diffuser_name_label).toSentenceCase(),
                topNavLabelStyle = PuraTheme.typography.body
            )

            ValiOutlinedTextInput(
                modifier = Modifier.padding(
                    horizontal = PuraTheme.globalDimens.paddingLarge,
                    vertical = PuraTheme.globalDimens.padding32
                ),
                state = diffuserNameState,
                onValueChange = {
                    // Input longer than 25 characters (emoji-aware) is ignored
                    if (it.toEmojiString().length <= 25) {
                        // The length check runs before trimming, so leading spaces count. For
                        // example, 2 spaces followed by 24 characters gives 26 and is rejected.
                        // Trailing spaces are kept while typing so words can be separated.
                        diffuserNameState.value = it.trimStart()
                    }
                },
                textStyle = PuraTheme.typography.bodySmall,
                inputType = TextInputType.default,
                supportiveText = diffuserNameState.value.getDiffuserNameSupportiveText(),
                singleLine = true
            )

            // The weighted spacer takes the leftover height, pushing the button to the bottom of
            // the column.
            Spacer(modifier = Modifier.weight(1f))

            FilledButton(
                modifier = Modifier.padding(bottom = PuraTheme.globalDimens.padding48),
                onClick = {
                    onViewAction(EditDiffuserNameViewAction.SaveName(
                        diffuserName = diffuserNameState.value?.trim() ?: ""
                    ))
                },
                enabled = !diffuserNameState.value.isNullOrEmpty() && !isLoading,
                fillMaxWidth = true
            ) {
                ButtonTextOrProgressIndicator(
                    buttonText = stringResource(FragranceSetupStrings.edit_diffuser_name_button),
                    isLoading = isLoading
                )
            }
        }
    }
}
