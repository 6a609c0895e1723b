/*
 * Shows the last step of car diffuser setup: a cropped background image, a title, a description
 * that names the diffuser, its illustration and one done button. The screen composable gets its
 * view model from Koin and starts one effect that records the BLE connection state, refreshes
 * diffuser details and moves to the diffuser's scope. It then renders the content. The done button
 * and the progress indicator both read one remembered flag, which the click sets before it calls
 * the completion callback.
 */
package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import org.koin.androidx.compose.koinViewModel

@Composable
fun DiffuserSetupCompleteCarProContent(onComplete: () -> Unit, diffuserName: String, diffuserInfo: DiffuserModelInfo) {

    // Remembered across recompositions and starts false, so the button is enabled and shows no
    // progress on first display.
    val progressShowing = remember { mutableStateOf(false) }
    val backgroundModifier = Modifier.paint(
        painterResource(id = DrawableIds.onboarding_done_background),
        contentScale = ContentScale.Crop
    )


    // Both showProgressIndicator and isEnabled come from the same flag, so setting it shows the
    // indicator and disables the button together.
    val primaryButton = PrimaryButtonDetails(
        showProgressIndicator = progressShowing.isProgressShowing,
        buttonDetails = ButtonConfig(
            text = stringResource(id = com.daldevio.base.R.string.global_done),
            contentDescription = stringResource(id = ContentDescriptionStrings.cd_global_done_btn),
            isEnabled = !progressShowing.isProgressShowing,
            onClick = { progressShowing.dismissAndInvoke(onComplete) }
        )
    )

    ScreensCommonTemplate(
        title = stringResource(id = R.string.car_diffuser_setup_complete_title),
        description = stringResource(id = R.string.car_diffuser_setup_complete_info, diffuserName),
        illustration= { diffuserInfo.image() },
        modifier = backgroundModifier,
        primaryButton = primaryButton,
        edgePadding = EdgePadding(0.14f, 0.55f, 0.15f, 0.15f)
    )
}

/**
 * Names the flag's read and write for this screen; it adds no logic over value.
 */
private var MutableState<Boolean>.isProgressShowing: Boolean
    get() = value
    set(value) { this.value = value }

/**
 * The flag is set before the callback runs, and nothing here resets it to false.
 */
private fun MutableState<Boolean>.dismissAndInvoke(function: () -> Unit) {
    isProgressShowing = true
    function.invoke()
}

@Composable
fun DiffuserSetupCompleteCarScreen(onDiffuserSetupComplete: () -> Unit) {
    val viewModel = koinViewModel<CarDiffuserOnboardingViewModel>()

    val diffuserType = LocalDiffuserConfig.current.diffuserType

    // With Unit as key, this runs once when the screen enters composition, not on each
    // recomposition; the steps run in order.
    LaunchedEffect(Unit) {
        viewModel.updateState(stateReducer = { state ->
            state.copy(
                isConnected = viewModel.isConnectedToBle()
            )
        })
        viewModel.refreshDiffuserDetails()
        // The scope identifier is built from the view model's MAC address.
        viewModel.moveToDiffuserScope(DeviceIdentifiers.fromMacAddress(viewModel.macAddress))
    }

    // Back presses are consumed and ignored on this screen
    BackHandler(
        onBack = {}
    )

    // The diffuser name is read from the view model when this composes.
    DiffuserSetupCompleteCarProContent(
        { onDiffuserSetupComplete() },
        viewModel.diffuserName,
        diffuserInfo = DiffuserModelInfo(diffuserType)
    )
}
