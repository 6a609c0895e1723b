/*
 * Composable pieces of the diffuser set-up: a shared screen template, the search results, the
 * connecting and tips screens built on that template, and the quit and error dialogs. They hold no
 * state and navigate nowhere themselves; callers pass the state and callbacks in.
 * diffuserFrontImage picks the picture that the connecting and tips screens show.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.daldevio.base.analytics.ScreenEvent
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.PuraDialog
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.homeonboarding.common.ScannedHomeDiffuser
import com.daldevio.homeonboarding.homesetup.devicesetup.common.HomeDiffuserConnectionUiState
import com.daldevio.homeonboarding.homesetup.devicesetup.common.search.SelectDeviceContent
import com.daldevio.base.R

/** The front view of the set-up's diffuser model. */
internal fun diffuserFrontImage(model: DiffuserModel): Int = when (model) {
    // Four models have their own front view; every other model falls to the v4 picture in the else
    // branch.
    DiffuserModel.PURA_MINI -> R.drawable.ic_diffuser_front_mini
    DiffuserModel.PURA_PLUS -> R.drawable.ic_diffuser_front_plus
    DiffuserModel.PURA_3 -> R.drawable.ic_diffuser_front_v3
    DiffuserModel.PURA_5 -> R.drawable.ic_diffuser_front_v5
    else -> R.drawable.ic_diffuser_front_v4
}

/**
 * A screen of the diffuser set-up: top bar, the illustration (imageWidthRatio of the width, imageHeightRatio of the
 * height), title and text, then the actions at the bottom.
 */
@Composable
fun OneCoreVisualOnboardingScreenTemplate(
    onBackButtonClicked: (() -> Unit)?,
    illustrationContent: @Composable () -> Unit,
    headerText: String,
    bodyText: String,
    primaryActionButtonContent: @Composable () -> Unit,
    secondaryActionButtonContent: (@Composable () -> Unit)? = null,
    onCloseClick: (() -> Unit)? = null,
    imageWidthRatio: Float = 1f,
    imageHeightRatio: Float = 0.5f,
) {
    // fillMaxSize bounds the column's height, which both the height ratio and the weighted spacer
    // below need.
    Column(modifier = Modifier.fillMaxSize().background(PuraTheme.colors.background)) {
        // The close action is optional; the connecting and tips screens pass theirs through here.
        TopNavigationBar(onBackClick = onBackButtonClicked, onCloseClick = onCloseClick)
        // fillMaxHeight takes a share of the height still free after the top bar. For example,
        // with the default 0.5, an 800 dp column and a 56 dp bar, the illustration box gets 372
        // dp, however long the texts below are.
        Box(modifier = Modifier.fillMaxWidth().fillMaxHeight(imageHeightRatio), contentAlignment = Alignment.Center) {
            // The inner box narrows the illustration to imageWidthRatio of the width and centres
            // it; 1f spans the full width.
            Box(modifier = Modifier.fillMaxWidth(imageWidthRatio), contentAlignment = Alignment.Center) { illustrationContent() }
        }
        WifiConfigurationHeader(headerText, bodyText)
        // The weighted spacer takes whatever height is left, pushing the actions to the bottom;
        // when the header and body are tall it shrinks to nothing.
        Spacer(Modifier.weight(1f))
        primaryActionButtonContent()
        // The secondary action is optional; when it is null nothing is drawn, and the primary
        // action sits just above the bottom padding.
        secondaryActionButtonContent?.invoke()
        Spacer(Modifier.height(PuraTheme.globalDimens.paddingLarge))
    }
}

/**
 * The search results: the found diffusers to pick from (the picked one while it connects), the search while none is
 * listed, and "I don't see my diffuser".
 */
@Composable
fun ConnectDeviceContainer(
    deviceState: HomeDiffuserConnectionUiState,
    onDeviceSelected: (ScannedHomeDiffuser) -> Unit,
    onBackButtonClicked: () -> Unit,
    onIDontSeeMyDiffuserClick: () -> Unit,
) {
    // Each list-bearing state maps to the diffusers to show. Once one is selected only it remains,
    // so the list shrinks to the choice while it connects. Every other state yields an empty list.
    val devices = when (deviceState) {
        is HomeDiffuserConnectionUiState.DiffuserList -> deviceState.diffusersList
        is HomeDiffuserConnectionUiState.DiffusersFound -> deviceState.diffusers
        is HomeDiffuserConnectionUiState.DeviceSelected -> listOf(deviceState.selectedDevice)
        else -> emptyList()
    }
    Column(modifier = Modifier.fillMaxSize()) {
        TopNavigationBar(onBackClick = onBackButtonClicked)
        // weight(1f) gives the middle area all the height between the top bar and the bottom text
        // button.
        Box(modifier = Modifier.weight(1f)) {
            // An empty list shows the search instead of a picker; SelectDeviceContent gets the
            // whole state as well as the list derived from it.
            if (devices.isEmpty()) SearchDeviceContent() else SelectDeviceContent(deviceState, devices, onDeviceSelected)
        }
        // The way out stays on screen below the weighted middle area, whatever state the search is
        // in.
        TextButton(onClick = onIDontSeeMyDiffuserClick, modifier = Modifier.fillMaxWidth()) {
            ButtonText(stringResource(R.string.select_diffuser_i_dont_see_my_diffuser))
        }
    }
}

/** Connecting to the diffuser; the close action (when given) asks to quit the set-up. */
@Composable
fun ConnectingToDiffuserContent(diffuserModel: DiffuserModel, onBackButtonClicked: () -> Unit, onCloseClicked: (() -> Unit)?) =
    OneCoreVisualOnboardingScreenTemplate(
        onBackButtonClicked = onBackButtonClicked,
        illustrationContent = { Image(painterResource(diffuserFrontImage(diffuserModel)), contentDescription = null, contentScale = ContentScale.Fit) },
        headerText = stringResource(R.string.connecting_to_diffuser_header),
        bodyText = stringResource(R.string.connecting_to_diffuser_body),
        primaryActionButtonContent = {
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { SelectDeviceProgressSpinner() }
        },
        onCloseClick = onCloseClicked,
    )

/**
 * Only the primary button quits; the secondary button and a dismiss request both call onDismiss,
 * leaving the user in the set-up.
 */
@Composable
fun QuitDiffuserSetupDialog(onDismiss: () -> Unit, onConfirm: () -> Unit) = PuraDialog(
    title = stringResource(R.string.quit_diffuser_setup_title),
    body = stringResource(R.string.quit_diffuser_setup_description),
    primaryButtonDetails = ButtonDetails(stringResource(R.string.quit_diffuser_setup_primary_button), onConfirm),
    secondaryButtonDetails = ButtonDetails(stringResource(R.string.quit_diffuser_setup_secondary_button), onDismiss),
    onDismissRequest = onDismiss,
)

/** Set-up tips for the diffuser; the help center opens the support article. The caller logs [screenEvent]. */
@Composable
fun DeviceSetupTipsScreen(diffuserModel: DiffuserModel, onCloseClicked: () -> Unit, onHelpCenterClicked: () -> Unit, screenEvent: ScreenEvent) =
    OneCoreVisualOnboardingScreenTemplate(
        onBackButtonClicked = null,
        illustrationContent = { Image(painterResource(diffuserFrontImage(diffuserModel)), contentDescription = null, contentScale = ContentScale.Fit) },
        headerText = stringResource(R.string.device_setup_tips_header),
        bodyText = stringResource(R.string.device_setup_tips_description),
        primaryActionButtonContent = {
            TextButton(onClick = onHelpCenterClicked, modifier = Modifier.fillMaxWidth()) { ButtonText(stringResource(R.string.fragment_settings_help_center)) }
        },
        onCloseClick = onCloseClicked,
    )

/** The diffuser is set up on another account (409): back to the search. */
@Composable
fun ShowClaimFailedDialog(onGotoConnectDevice: () -> Unit, errorCode: String, macId: String) = PuraDialog(
    title = stringResource(R.string.dialog_api_request_error_occurred_title),
    body = stringResource(R.string.dialog_api_request_claim_error_body, errorCode, macId),
    primaryButtonDetails = ButtonDetails(stringResource(R.string.global_go_back), onGotoConnectDevice),
    secondaryButtonDetails = null,
    onDismissRequest = onGotoConnectDevice,
)

/**
 * The body is the caller's text as is. Try again calls onGotoWifiSetupClick, while go back and a
 * dismiss request both call onGoBackClick.
 */
@Composable
fun ShowFailedDialog(errorTitle: String, onGotoWifiSetupClick: () -> Unit, onGoBackClick: () -> Unit) = PuraDialog(
    title = stringResource(R.string.dialog_api_request_failed_title),
    body = errorTitle,
    primaryButtonDetails = ButtonDetails(stringResource(R.string.global_try_again), onGotoWifiSetupClick),
    secondaryButtonDetails = ButtonDetails(stringResource(R.string.global_go_back), onGoBackClick),
    onDismissRequest = onGoBackClick,
)

/**
 * Same buttons and dismissal as the dialog above, but the body is a fixed message with errorCode
 * formatted into it.
 */
@Composable
fun ShowGenericFailDialog(errorCode: String, onGotoWifiSetupClick: () -> Unit, onGoBackClick: () -> Unit) = PuraDialog(
    title = stringResource(R.string.dialog_api_request_error_occurred_title),
    body = stringResource(R.string.dialog_api_request_generic_error_with_code_body, errorCode),
    primaryButtonDetails = ButtonDetails(stringResource(R.string.global_try_again), onGotoWifiSetupClick),
    secondaryButtonDetails = ButtonDetails(stringResource(R.string.global_go_back), onGoBackClick),
    onDismissRequest = onGoBackClick,
)
