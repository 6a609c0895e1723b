/*
 * Builds the Compose screen where the user names a diffuser during device setup. The public
 * composable collects the view model's UI state and logs the screen for analytics. It passes a
 * loading flag and a dispatch lambda to a stateless content composable, which owns the text input
 * state, scrolling and keyboard handling. Both the button and the keyboard's Done action send a
 * SaveDiffuserName action. When the state turns to Success, the screen first resets the state and
 * only then calls onDiffuserNameSaved.
 */
package com.daldevio.devicesetup.roomprofile.diffusername

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.toEmojiString
import com.daldevio.baseui.utility.ViewModelBottomSheetMessageHandler
import com.daldevio.baseui.utility.keyboardAsState
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonTextOrProgressIndicator
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.components.valitextinput.ValiOutlinedTextInput
import com.daldevio.designsystem.components.valitextinput.ValiTextInputState
import com.daldevio.designsystem.components.valitextinput.getDiffuserNameSupportiveText
import com.daldevio.designsystem.components.valitextinput.rememberValiTextInputState
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.devicesetup.utility.getDiffuserImage

import kotlinx.coroutines.delay

import com.daldevio.base.R.drawable as Drawables
import com.daldevio.base.R.string as GlobalStrings
import unnamed.InputKeyboardOptions
import unnamed.LocalAnalyticsService
import unnamed.Strings

@Composable
fun SetDiffuserNameScreen(
    diffuserModel: DiffuserModel?,
    initialDiffuserName: String,
    onNavigateBack: () -> Unit,
    onDiffuserNameSaved: () -> Unit,
    viewModel: SetDiffuserNameViewModel
) {
    // Collecting with lifecycle awareness stops updates while the screen is below STARTED, so the
    // Success effect runs only while the screen is visible.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Log screen view for analytics
    AnalyticsScreenLog(
        analyticsScreen = viewModel.analyticsScreen,
        analyticsService = LocalAnalyticsService.current
    )

    // Observe uiState and report the saved name once saving succeeded
    LaunchedEffect(uiState) {
        when (uiState) {
            is SetDiffuserNameUIState.Success -> {
                // Resetting first moves uiState off Success. If the screen left and re-entered
                // composition while the state was still Success, this effect would start again
                // with Success and call onDiffuserNameSaved a second time.
                viewModel.dispatchViewAction(SetDiffuserNameViewAction.ResetUiState)
                onDiffuserNameSaved()
            }

            else -> Unit
        }
    }

    // Only Loading disables the button and shows the progress indicator; every other state leaves
    // the button enabled as long as there is text.
    val isLoading = uiState is SetDiffuserNameUIState.Loading

    // initialDiffuserName only seeds the remembered input state; after that the typed text lives
    // in the input state, not in this parameter.
    SetDiffuserNameScreenContent(
        diffuserModel = diffuserModel,
        currentDiffuserName = initialDiffuserName,
        onBackClick = onNavigateBack,
        dispatchViewAction = { viewModel.dispatchViewAction(it) },
        isLoading = isLoading
    )

    ViewModelBottomSheetMessageHandler(viewModel = viewModel)
}

@Composable
private fun SetDiffuserNameScreenContent(
    diffuserModel: DiffuserModel?,
    currentDiffuserName: String,
    isLoading: Boolean,
    onBackClick: () -> Unit,
    dispatchViewAction: (SetDiffuserNameViewAction) -> Unit
) {
    val density = LocalDensity.current
    val inputState = rememberValiTextInputState(
        initialName = currentDiffuserName
    )
    val scrollState = rememberScrollState()
    val isKeyboardOpen by keyboardAsState()
    // animateScrollBy takes pixels, so the dp padding is converted with the current density; for
    // example, 16 dp at density 2.5 gives 40 px.
    val extraPaddingPx = with(density) { PuraTheme.globalDimens.paddingLarge.toPx() }

    // Scroll content up when IME opens so input field is not obscured
    LaunchedEffect(isKeyboardOpen) {
        // Scrolls only when the keyboard has just opened and the field already holds text; closing
        // the keyboard or an empty field causes no scroll.
        if (!isKeyboardOpen) return@LaunchedEffect
        if (inputState.value.isNullOrEmpty()) return@LaunchedEffect

        // If the keyboard closes during this wait, the isKeyboardOpen key changes and the
        // coroutine is cancelled, so the scroll never runs.
        delay(400)
        scrollState.animateScrollBy(extraPaddingPx)
    }

    // The IME inset padding shrinks this box while the keyboard is shown, so maxHeight below is
    // the height left above the keyboard.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(PuraTheme.colors.background)
            .windowInsetsPadding(WindowInsets.ime),
    ) {
        // paddingNormal is doubled because the column applies it at both top and bottom. For
        // example, 800 dp minus 2 × 16 dp gives 768 dp, so the content fills the visible area and
        // the spacer can push the button down.
        val minContentHeight = maxHeight - PuraTheme.globalDimens.paddingNormal * 2
        // The column fills the same box and scrolls underneath, so zIndex 1 keeps the top bar
        // drawn above the scrolled content.
        TopNavigationBar(
            modifier = Modifier.zIndex(1f),
            onLeftAction = onBackClick
        )
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(PuraTheme.globalDimens.paddingNormal)
                .verticalScroll(scrollState)
                .heightIn(min = minContentHeight),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // A null model, or a null result from getDiffuserImage, falls back to the default
            // front diffuser drawable.
            Image(
                modifier = Modifier
                    .padding(top = PuraTheme.globalDimens.padding64)
                    .size(200.dp),
                painter = painterResource(
                    diffuserModel?.getDiffuserImage()
                        ?: Drawables.ic_diffuser_front_v5
                ),
                contentDescription = stringResource(
                    GlobalStrings.cd_global_device_setup_dialog_dual_diffuser_image
                )
            )

            Text(
                text = stringResource(Strings.set_diffuser_name_title),
                modifier = Modifier.padding(top = PuraTheme.globalDimens.padding52),
                style = PuraTheme.typography.headerSmall,
            )
            // With no model, the instruction text is formatted with an empty model name.
            Text(
                text = stringResource(
                    Strings.set_diffuser_name_instructions,
                    diffuserModel?.modelName ?: ""
                ),
                modifier = Modifier
                    .padding(
                        vertical = PuraTheme.globalDimens.paddingSmall,
                        horizontal = PuraTheme.globalDimens.paddingXxlarge
                    ),
                textAlign = TextAlign.Center,
                style = PuraTheme.typography.body
            )
            SetDiffuserNameInput(
                state = inputState,
                dispatchViewAction = dispatchViewAction,
            )
            // Inside a column with a minimum height, the weighted spacer takes any leftover space
            // and keeps the button at the bottom. When the content is taller than the minimum, it
            // takes no space.
            Spacer(Modifier.weight(1f))
            // Enabled only with non-empty text and no save in progress; the click sends the text
            // trimmed at both ends.
            FilledButton(
                modifier = Modifier.padding(bottom = PuraTheme.globalDimens.padding36),
                horizontalPadding = PuraTheme.globalDimens.paddingSmall,
                enabled = !inputState.value.isNullOrEmpty() && !isLoading,
                showProgress = true,
                onClick = { dispatchViewAction(SetDiffuserNameViewAction.SaveDiffuserName(inputState.value.orEmpty().trim())) },
            ) {
                ButtonTextOrProgressIndicator(
                    text = stringResource(Strings.set_diffuser_name_button),
                    isLoading = isLoading,
                )
            }
        }
    }
}

@Composable
private fun SetDiffuserNameInput(
    state: ValiTextInputState,
    dispatchViewAction: (SetDiffuserNameViewAction) -> Unit,
) {
    val focusManager = LocalFocusManager.current
    // The length is counted on the toEmojiString form of the new text, before trimming. Any change
    // that would exceed 25 is dropped whole, so pasting 30 characters leaves the previous text
    // unchanged. Accepted text is stored without leading whitespace.
    fun onDiffuserNameChanged(it: String) {
        // ensure that no more than 25 characters can be added to the input field
        val textSequence = it.toEmojiString()
        val textLength = textSequence.length
        if (textLength <= 25) state.setValue(it.trimStart())
    }
    // Clears focus, then dispatches the current value without trimming it and without checking
    // whether it is empty or a save is in progress, unlike the button.
    fun clearFocusAndSubmitName(keyboardActionScope: KeyboardActionScope) {
        focusManager.clearFocus()
        dispatchViewAction(SetDiffuserNameViewAction.SaveDiffuserName(state.value.orEmpty()))
    }
    ValiOutlinedTextInput(
        modifier = Modifier
            .padding(
                horizontal = PuraTheme.globalDimens.paddingSmall,
                vertical = PuraTheme.globalDimens.paddingLarge
            ),
        state = state,
        textStyle = PuraTheme.typography.bodySmall,
        onValueChange = { onDiffuserNameChanged(it) },
        supportiveText = getDiffuserNameSupportiveText(state.value),
        keyboardOptions = InputKeyboardOptions.Default,
        keyboardActions = KeyboardActions(
            onDone = { clearFocusAndSubmitName(it) }
        ),
        singleLine = true,
    )
}
