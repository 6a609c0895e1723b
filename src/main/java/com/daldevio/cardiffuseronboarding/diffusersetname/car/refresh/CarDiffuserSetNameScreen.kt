/*
 * Shows the car diffuser naming step of onboarding and keeps the chosen name in the shared
 * onboarding view model. CarDiffuserSetNameScreen gets that view model from a scope manager and
 * holds the name in local state. It writes the name back to the view model only when the user
 * saves. CarDiffuserSetNameContent owns the live text field state, which starts from the initial
 * name, and reports the name upward only on the Done key or a button press. It also scrolls the
 * content so the field stays visible above the keyboard. The top part picks a back or close action
 * from isNewDevice, and the input rejects any edit whose toEmojiString length is over 15.
 */
package com.daldevio.cardiffuseronboarding.diffusersetname.car.refresh

import android.view.ViewTreeObserver
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.ScreenEvents.CarOnboarding
import unnamed.CarSetupFlowMapper
import unnamed.DiffuserAnalyticsMapper
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.network.NetworkConnectionState
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.toEmojiString
import com.daldevio.baseui.utility.keyboardAsState
import com.daldevio.baseui.utility.ViewModelBottomSheetMessageHandler
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.cardiffuseronboarding.DiffuserOnboardingCarViewModel
import com.daldevio.cardiffuseronboarding.CarSetupFlowLocal
import com.daldevio.cardiffuseronboarding.utility.CarOnboardingVMScopeManager
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonTextOrProgressIndicator
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.NetworkConnectivityStatusBarState
import com.daldevio.designsystem.components.diffusername.RoomProfileTopPartTemplate
import com.daldevio.designsystem.components.valitextinput.ValiOutlinedTextInput
import com.daldevio.designsystem.components.valitextinput.getDiffuserNameSupportiveText
import com.daldevio.designsystem.components.valitextinput.ValiTextInputState
import com.daldevio.designsystem.components.valitextinput.rememberValiTextInputState
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.observerNetworkConnectivityState
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.CarImageComponent
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.daldevio.base.R

@Composable
fun CarDiffuserSetNameScreen(
    onBackClick: () -> Unit,
    onCloseClicked: () -> Unit,
    onSaveClicked: () -> Unit
) {
    // remember has no keys, so the view model is fetched from the scope manager once and reused on
    // every recomposition of this screen.
    val diffuserOnboardingViewModel: DiffuserOnboardingCarViewModel = remember {
        CarOnboardingVMScopeManager.vmScope.get()
    }

    // Collection is lifecycle-aware, and the only use of this state here is turning a Progress
    // value into the loading flag of the content.
    val carDiffuserScreenState = diffuserOnboardingViewModel.carDiffuserScreenState.collectAsStateWithLifecycle()


    val networkState by observerNetworkConnectivityState()
    // Keyed on networkState, so the derived boolean is rebuilt whenever connectivity changes and
    // is true only for Online.
    val isNetworkOnline by remember(networkState) {
        derivedStateOf { networkState == NetworkConnectionState.Online }
    }

    // Seeded once from the view model; later edits stay local until the save callback writes the
    // trimmed value back.
    var nameText by remember {
        mutableStateOf(diffuserOnboardingViewModel.diffuserName)
    }

    val networkConnectivityStatusBarShowStatuses = remember {
        mutableStateOf(NetworkConnectivityStatusBarState.INITIAL)
    }

    val focusManager = LocalFocusManager.current

    val carDiffuserModel = CarSetupFlowLocal.current

    // The cast requires the analytics mapper to return CarDiffuserSetup for this diffuser type;
    // any other subtype throws ClassCastException during composition.
    AnalyticsScreenLog(
        screenEvent = CarOnboarding.NameDeviceScreen(
            CarSetupFlowMapper.map(carDiffuserModel),
            DiffuserAnalyticsMapper.map(carDiffuserModel.diffuserType) as DiffuserSetupVersion.CarDiffuserSetup
        ),
        lifecycleOwner = LocalLifecycleOwner.current,
    )

    // Re-runs on each online flip. Starting online leaves INITIAL and goes straight to HIDE_STATUS
    // without a banner. Going offline gives SHOW_OFFLINE_STATUS. Coming back online later shows
    // SHOW_ONLINE_STATUS for 3000 ms, then hides it. Going offline again during the delay cancels
    // this run, so HIDE_STATUS is not applied over the offline state.
    LaunchedEffect(isNetworkOnline) {
        if (isNetworkOnline.not()) {
            networkConnectivityStatusBarShowStatuses.value =
                NetworkConnectivityStatusBarState.SHOW_OFFLINE_STATUS
        } else if (networkConnectivityStatusBarShowStatuses.value == NetworkConnectivityStatusBarState.INITIAL) {
            networkConnectivityStatusBarShowStatuses.value = NetworkConnectivityStatusBarState.HIDE_STATUS
        } else {
            networkConnectivityStatusBarShowStatuses.value =
                NetworkConnectivityStatusBarState.SHOW_ONLINE_STATUS
            delay(3000L)
            networkConnectivityStatusBarShowStatuses.value = NetworkConnectivityStatusBarState.HIDE_STATUS
        }
    }

    // Focus is cleared before navigating so the keyboard is dismissed. The system back press and
    // the content's back action share this lambda.
    val onBackClickWithClear = {
        focusManager.clearFocus()
        onBackClick()
    }

    BackHandler(onBack = { onBackClickWithClear() })

    // The modifier pads for both safe drawing and IME insets, and the scaffold's inner padding is
    // ignored. On save, the name is trimmed in full, while edits only drop leading whitespace, so
    // trailing spaces survive until save. isNewDevice is passed as true, so the content shows the
    // close action and the button needs only a non-empty name.
    Scaffold(modifier = Modifier.windowInsetsPadding(
        WindowInsets
            .safeDrawing
            .union(WindowInsets.ime)
    ),
        containerColor = PuraTheme.colors.background,
        contentWindowInsets = WindowInsets.ime
            .union(WindowInsets.safeDrawing),
        bottomBar = {}) { _ ->

        CarDiffuserSetNameContent(
            onBackClick = onBackClickWithClear,
            onCloseClicked = {
                focusManager.clearFocus()
                onCloseClicked()
            },
            onSaveClicked = {
                nameText = nameText.trim()
                diffuserOnboardingViewModel.diffuserName = nameText
                focusManager.clearFocus()
                onSaveClicked()
            },
            diffuserModel = carDiffuserModel.diffuserType,
            initialDiffuserName = nameText,
            onDiffuserNameChanged = {
                nameText = it.trimStart()
            },
            isLoading = carDiffuserScreenState.value is BLECarDiffuserScreenState.Progress,
            isNewDevice = true,
        )
    }

    ViewModelBottomSheetMessageHandler (diffuserOnboardingViewModel)
}

@Composable
fun CarDiffuserSetNameContent(
    onBackClick: () -> Unit,
    onCloseClicked: (() -> Unit)?,
    onSaveClicked: () -> Unit,
    diffuserModel: DiffuserModel,
    initialDiffuserName: String,
    onDiffuserNameChanged: (String) -> Unit,
    isLoading: Boolean,
    isNewDevice: Boolean,
) {
    val density = LocalDensity.current

    // This text state is what the field edits and what the button and Done key read; the parent's
    // copy is refreshed only through onDiffuserNameChanged.
    val valiInputOutlineTextFieldState = rememberValiTextInputState(
        initialValue = initialDiffuserName
    )

    val scrollState = rememberScrollState()

    val isKeyboardOpen by keyboardAsState()

    // paddingLarge converted to pixels, because animateScrollBy takes a pixel distance.
    val extraHeight = with(density) { PuraTheme.globalDimens.paddingLarge.toPx() }

    val bringIntoViewRequester = remember {
        BringIntoViewRequester()
    }

    val coroutineScope = rememberCoroutineScope()

    // Bring the name input into view on every global layout change of the view
    val view = LocalView.current
    // Keyed on the view, so the listener is removed on dispose or when the view changes. It fires
    // on every global layout pass, including keyboard show and hide, and launches a new
    // bring-into-view request each time.
    DisposableEffect(view) {
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            coroutineScope.launch {
                bringIntoViewRequester.bringIntoView()
            }
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(listener)
        onDispose {
            view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
        }
    }

    // Once the keyboard is open and a name is entered, scroll a bit further down
    LaunchedEffect(isKeyboardOpen) {
        // Example: the keyboard opens with "Car" in the field, so after 400 ms the column scrolls
        // down by extraHeight pixels; with an empty or null value nothing scrolls. Closing the
        // keyboard does nothing here.
        if (isKeyboardOpen) {
            when (valiInputOutlineTextFieldState.value.isNullOrEmpty()) {
                true -> return@LaunchedEffect
                false -> {
                    delay(400)
                    scrollState.animateScrollBy(extraHeight)
                }
            }
        }
    }

    // The vertical scroll lets the button stay reachable when the keyboard shrinks the available
    // height.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .fillMaxSize()
            .background(PuraTheme.colors.background)
            .verticalScroll(scrollState)
    ) {
        SetDiffuserNameTopPartComponent(
            diffuserModel,
            isNewDevice,
            onBackClick,
            onCloseClicked
        )

        // The Done-key save is dropped while loading, which matches the button's enabled rule.
        SetDiffuserNameInput(
            valiInputOutlineTextFieldState,
            onDiffuserNameChanged,
            bringIntoViewRequester,
            { if (isLoading.not()) onSaveClicked() }
        )

        Spacer(modifier = Modifier
            .weight(1f, false)
            .fillMaxHeight())

        // Keeps a fixed gap of paddingNormal between the input area and the button.
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))

        // The click first pushes the current field text through onDiffuserNameChanged, so the
        // parent's name matches the field before save. For enabled: an empty field disables the
        // button, and so does loading. When renaming with initial "Car", "Car" stays disabled and
        // "Car 2" enables it, while a new device only needs a non-empty name.
        FilledButton(
            onClick = {
                valiInputOutlineTextFieldState.value?.let { onDiffuserNameChanged(it) }
                onSaveClicked()
            },
            modifier = Modifier.padding(  bottom = PuraTheme.globalDimens.padding36).fillMaxWidth(),
            enabled = valiInputOutlineTextFieldState.value.isNullOrEmpty().not()
                    && isLoading.not()
                    && (isNewDevice || (initialDiffuserName != valiInputOutlineTextFieldState.value)),
        ) {
            ButtonTextOrProgressIndicator(
                buttonText = stringResource(R.string.set_diffuser_name_button_label),
                showProgress = isLoading
            )
        }
    }
}

@Composable
private fun SetDiffuserNameTopPartComponent(diffuserModel: DiffuserModel, isNewDevice: Boolean, onBackClick: () -> Unit, onCloseClicked: (() -> Unit)?) {
    // Negative, so the image is pulled up by paddingSmallPlus toward the header.
    val imageOffset = -PuraTheme.globalDimens.paddingSmallPlus

    val title = stringResource(R.string.set_diffuser_name_title)

    // A new diffuser (setup) gets the close button, a rename gets the back button and the top bar title.
    RoomProfileTopPartTemplate(
        topBarTitle = if (isNewDevice) null
            else title,
        title = stringResource(R.string.set_diffuser_name_title, diffuserModel.modelName),
        description = stringResource(
            R.string.set_diffuser_name_instructions_refresh,
            diffuserModel.modelName
        ),
        onNavigationClick = if (isNewDevice) null else onBackClick,
        onActionClick = if (isNewDevice) onCloseClicked else null
    ) {
        // Limits the car image to 60% of the width, centred, with a small bottom gap.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier
                .padding(bottom = PuraTheme.globalDimens.paddingXsmall)
                .offset(y = imageOffset)
                .fillMaxWidth(0.6f)
        ) {
            CarImageComponent(diffuserModel)
        }
    }
}

@Composable
private fun SetDiffuserNameInput(
    valiInputOutlineTextFieldState: ValiTextInputState,
    onDiffuserNameChanged: (String) -> Unit,
    bringIntoViewRequester: BringIntoViewRequester,
    onSaveClicked: () -> Unit
) {
    val focusManager = LocalFocusManager.current

    val density = LocalDensity.current

    // Above a 1.6 font scale, the larger paddingSmall is used as vertical spacing around the
    // field; otherwise paddingXxsmall is used.
    val spacerHeight = if (density.fontScale > 1.6f) {
        PuraTheme.globalDimens.paddingSmall
    } else {
        PuraTheme.globalDimens.paddingXxsmall
    }

    // An edit is rejected, not truncated, when its toEmojiString length is over 15. Pasting 20
    // characters leaves the old text in place. Accepted text loses leading whitespace and goes
    // straight into the field state, without calling onDiffuserNameChanged. The hint is given the
    // same limit of 15.
    ValiOutlinedTextInput(
        state = valiInputOutlineTextFieldState,
        onValueChange = { newText ->
            if (newText.toEmojiString().length <= 15)
                valiInputOutlineTextFieldState.value = newText.trimStart()
        },
        modifier = Modifier
            .padding(
                horizontal = PuraTheme.globalDimens.paddingLarge,
                vertical = spacerHeight
            )
            .bringIntoViewRequester(bringIntoViewRequester),
        textStyle = PuraTheme.typography.bodySmall,
        label = {},
        actions = KeyboardActions(
            onDone = {
                focusManager.clearFocus()
                valiInputOutlineTextFieldState.value?.let { onDiffuserNameChanged(it) }
                if (valiInputOutlineTextFieldState.isValid) {
                    // Runs only when the input state reports valid, after focus was cleared and
                    // the name was reported upward; an invalid name just closes the keyboard.
                    onSaveClicked()
                }
            }
        ),
        singleLine = true,
        hint = getDiffuserNameSupportiveText(
            valiInputOutlineTextFieldState.value,
            15,
            true
        ),
    )
}

@Preview
@Composable
private fun CarDiffuserSetNameContentPreview() {
    // Previews a new device with an empty name while loading, so the button shows its progress
    // indicator and is disabled.
    PuraTheme {
        CarDiffuserSetNameContent(
            {},
            {},
            {},
            DiffuserModel.PURA_CAR,
            "",
            {},
            true,
            true
        )
    }
}
