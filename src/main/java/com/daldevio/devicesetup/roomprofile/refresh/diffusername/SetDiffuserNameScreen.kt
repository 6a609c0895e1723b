/*
 * Builds a naming step with a top part (title, description, diffuser image), a single-line name
 * field and a save button. SetDiffuserNameScreen collects the view model's UI state and forwards
 * user actions to dispatchViewAction. When the state becomes DiffuserNameSaved, it resets the
 * state and passes the saved name to the caller. SetDiffuserNameScreenContent holds the text field
 * state, so the typed name stays in composition until a SaveDiffuserName action carries it to the
 * view model. The keyboard Done action and the button both send that action, and the Loading state
 * disables the button and shows its progress indicator.
 */
package com.daldevio.devicesetup.roomprofile.refresh.diffusername

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.toEmojiString
import com.daldevio.baseui.utility.ViewModelBottomSheetMessageHandler
import com.daldevio.baseui.utility.keyboardAsState
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonTextOrProgressIndicator
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.outlinedTextFieldColors
import com.daldevio.designsystem.components.diffusername.RoomProfileTopPartTemplate
import com.daldevio.designsystem.components.diffusername.getShadowScaleFactor
import com.daldevio.designsystem.components.diffusername.getShadowShapeRatio
import com.daldevio.designsystem.components.valitextinput.ValiOutlinedTextInput
import com.daldevio.designsystem.components.valitextinput.ValiTextInputState
import com.daldevio.designsystem.components.valitextinput.getDiffuserNameSupportiveText
import com.daldevio.designsystem.components.valitextinput.rememberValiTextInputState
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.devicesetup.roomprofile.diffusername.SetDiffuserNameUIState
import com.daldevio.devicesetup.roomprofile.diffusername.SetDiffuserNameViewAction
import com.daldevio.devicesetup.roomprofile.diffusername.SetDiffuserNameViewModel
import com.daldevio.devicesetup.roomprofile.refresh.common.ExitSetupConfirmationWrapper
import com.daldevio.devicesetup.utility.drawEllipticalShadow
import com.daldevio.devicesetup.utility.getDiffuserImage

import kotlinx.coroutines.delay

import androidx.lifecycle.compose.LocalLifecycleOwner as AnalyticsLocal
import com.daldevio.base.R

/**
 * Fills RoomProfileTopPartTemplate from the model and the saving mode; a null model gives empty
 * name arguments and a fixed fallback image.
 */
@Composable
private fun SetDiffuserNameTopPartComponent(
    model: DiffuserModel?,
    isSaving: Boolean,
    onBackClick: () -> Unit,
    onCloseClick: (() -> Unit)?
) {
    // Used as a negative y offset, so the image is drawn paddingSmall higher than its laid-out
    // slot.
    val imageOffset = PuraTheme.globalDimens.paddingSmall
    // In saving mode the top bar gets no title; otherwise it shows the plain title string.
    val mainTitle = if (isSaving) null else stringResource(id = R.string.set_diffuser_name_title)
    // Formats the same string resource with the model name, which becomes an empty argument when
    // the model is null.
    val subTitle = stringResource(id = R.string.set_diffuser_name_title, model?.modelName.orEmpty())
    val descText = stringResource(
        id = R.string.set_diffuser_name_instructions_refresh,
        model?.modelName.orEmpty()
    )

    // The close callback reaches the template only when isSaving is true; otherwise null is passed
    // whatever the caller supplied.
    RoomProfileTopPartTemplate(
        topBarTitle = mainTitle,
        title = subTitle,
        description = descText,
        onNavigationClick = onBackClick,
        onActionClick = if (isSaving) onCloseClick else null,
        image = {
            Image(
                modifier = Modifier
                    .padding(bottom = PuraTheme.globalDimens.padding28)
                    .offset(y = -imageOffset)
                    .fillMaxWidth(0.6f)
                    .drawEllipticalShadow(
                        scaleX = getShadowScaleFactor(model),
                        ratio = getShadowShapeRatio(model)
                    ),
                painter = painterResource(
                    id = when (model) {
                        null -> R.drawable.ic_diffuser_front_v5
                        else -> model.getDiffuserImage()
                    }
                ),
                contentDescription = stringResource(
                    id = R.string.cd_global_device_setup_dialog_dual_diffuser_image
                ),
                contentScale = ContentScale.Fit
            )
        }
    )
}

/**
 * Wraps the validated text field: it caps and left-trims input and lets the keyboard's Done key
 * trigger a save.
 */
@Composable
private fun SetDiffuserNameInput(
    state: ValiTextInputState,
    onViewAction: (SetDiffuserNameViewAction) -> Unit
) {
    val focusManager = LocalFocusManager.current
    // Above a font scale of 1.6 the field gets the larger paddingSmall vertical padding instead of
    // paddingXxsmall.
    val verticalPadding = if (LocalDensity.current.fontScale > 1.6f) {
        PuraTheme.globalDimens.paddingSmall
    } else {
        PuraTheme.globalDimens.paddingXxsmall
    }
    // onValueChange drops any edit whose toEmojiString() length exceeds 25, so the field keeps its
    // previous value. The length check runs before trimStart, so leading spaces count toward the
    // limit. onDone clears focus and then sends the current value, or "" when it is null.
    ValiOutlinedTextInput(
        modifier = Modifier.padding(
            horizontal = PuraTheme.globalDimens.paddingLarge,
            vertical = verticalPadding
        ),
        state = state,
        onValueChange = {
            val isNameWithinRange = it.toEmojiString().length <= 25
            if (isNameWithinRange) {
                // Leading whitespace is stripped on every edit, so typing "  Den" stores "Den".
                state.value = it.trimStart()
            }
        },
        textStyle = PuraTheme.typography.bodySmall,
        colors = outlinedTextFieldColors(),
        hint = getDiffuserNameSupportiveText(state.value),
        actions = KeyboardActions(
            onDone = {
                focusManager.clearFocus()
                onViewAction(SetDiffuserNameViewAction.SaveDiffuserName(state.value.orEmpty()))
            }
        ),
        singleLine = true
    )
}

/**
 * Entry point that wires the view model, analytics, the exit confirmation wrapper and the bottom
 * sheet messages around the stateless content.
 */
@Composable
fun SetDiffuserNameScreen(
    model: DiffuserModel?,
    initialDiffuserName: String,
    onNavigateBack: () -> Unit,
    onExitRequested: (() -> Unit)?,
    isSaving: Boolean,
    onDiffuserNameSaved: (String) -> Unit,
    flow: AnalyticsAppFlow,
    viewModel: SetDiffuserNameViewModel
) {
    // The lifecycle-aware collection stops updating while the lifecycle is below its active state.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val focusManager = LocalFocusManager.current

    // Logs the view model's analytics screen against the current lifecycle owner.
    com.daldevio.designsystem.components.AnalyticsScreenLog(viewModel.analyticsScreen, AnalyticsLocal.current)

    val uiStateValue = uiState.value
    LaunchedEffect(uiStateValue) {
        // Acknowledge before navigating so the view model leaves the saved state. The effect is
        // keyed on the state value, so it runs again on every state change, but it acts only on
        // DiffuserNameSaved.
        if (uiStateValue is SetDiffuserNameUIState.DiffuserNameSaved) {
            viewModel.dispatchViewAction(SetDiffuserNameViewAction.ResetUiState)
            onDiffuserNameSaved(uiStateValue.diffuserName)
        }
    }

    // The wrapper receives the exit and logging callbacks and hands its own close callback to the
    // content lambda. A confirmed exit calls onExitRequested only if it is non-null.
    ExitSetupConfirmationWrapper(
        onExitConfirmed = { onExitRequested?.invoke() },
        logEvent = viewModel::logEvent,
        model = model,
        flow = flow
    ) { onCloseClicked ->

        SetDiffuserNameScreenContent(
            model = model,
            initialDiffuserName = initialDiffuserName,
            isLoading = uiState.value is SetDiffuserNameUIState.Loading,
            onViewAction = viewModel::dispatchViewAction,
            isSaving = isSaving,
            onCloseClicked = when (flow) {
                // In the DIFFUSER_SETTINGS flow the content gets no close callback; combined with
                // the isSaving check in the top part, no close action is wired there.
                AnalyticsAppFlow.DIFFUSER_SETTINGS -> null
                else -> {
                    {
                        // Focus is cleared before the wrapper's close callback runs, so the text
                        // field loses focus first.
                        focusManager.clearFocus()
                        onCloseClicked()
                    }
                }
            },
            onNavigateBack = onNavigateBack
        )
    }

    // Shows bottom sheet messages raised by the same view model instance.
    ViewModelBottomSheetMessageHandler(viewModel = viewModel)
}

/**
 * Stateless layout driven by the flags it is given; every save goes out through onViewAction as
 * SaveDiffuserName.
 */
@Composable
internal fun SetDiffuserNameScreenContent(
    model: DiffuserModel?,
    initialDiffuserName: String,
    isLoading: Boolean,
    isSaving: Boolean,
    onNavigateBack: () -> Unit,
    onCloseClicked: (() -> Unit)?,
    onViewAction: (SetDiffuserNameViewAction) -> Unit
) {
    val density = LocalDensity.current
    val nameState = rememberValiTextInputState(initialValue = initialDiffuserName)
    val scrollState = rememberScrollState()
    val ime = keyboardAsState()
    // The scroll distance is paddingLarge converted to pixels, because animateScrollBy takes
    // pixels.
    val extraPaddingPx = with(density) { PuraTheme.globalDimens.paddingLarge.toPx() }
    val imeVisible = ime.value

    // Restarts each time keyboard visibility flips, and Compose cancels a pending run when the key
    // changes during the delay. It scrolls only when the keyboard is shown and the name is
    // non-empty, waiting 400 ms before scrolling down by extraPaddingPx.
    LaunchedEffect(imeVisible) {
        when {
            !ime.value -> return@LaunchedEffect
            nameState.value.isNullOrEmpty() -> return@LaunchedEffect
        }

        delay(400)
        scrollState.animateScrollBy(extraPaddingPx)
    }

    // The scaffold is padded by the IME inset, and its content insets combine IME and safe-drawing
    // areas into contentPadding.
    Scaffold(
        modifier = Modifier.windowInsetsPadding(WindowInsets.ime),
        containerColor = PuraTheme.colors.background,
        contentWindowInsets = WindowInsets.ime.union(WindowInsets.safeDrawing)
    ) { contentPadding ->

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(PuraTheme.colors.background)
                .padding(paddingValues = contentPadding)
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            SetDiffuserNameTopPartComponent(
                onCloseClick = onCloseClicked,
                onBackClick = onNavigateBack,
                model = model,
                isSaving = isSaving
            )

            SetDiffuserNameInput(
                state = nameState,
                onViewAction = onViewAction
            )

            // Flexible spacer between the field and the button; fill = false lets it stay smaller
            // than its weighted share.
            Spacer(modifier = Modifier.weight(1f, fill = false).fillMaxHeight())

            // A fixed gap that keeps at least paddingNormal between the field area and the button.
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))

            // The click sends the name trimmed at both ends. The button is enabled only when the
            // name is non-empty, not loading, and either isSaving is true or the name differs from
            // initialDiffuserName. For example, with initial "Den", field "Den" and isSaving false
            // it is disabled; with isSaving true it is enabled.
            FilledButton(
                modifier = Modifier
                    .padding(
                        bottom = PuraTheme.globalDimens.padding36
                    ).fillMaxWidth(),
                onClick = {
                    onViewAction(SetDiffuserNameViewAction.SaveDiffuserName(nameState.value.orEmpty().trim()))
                },
                enabled = !nameState.value.isNullOrEmpty()
                        && !isLoading
                        && (isSaving || (initialDiffuserName != nameState.value)),
                content = {
                    ButtonTextOrProgressIndicator(
                        buttonText = stringResource(id = R.string.set_diffuser_name_button),
                        showProgress = isLoading
                    )
                }
            )
        }
    }
}
