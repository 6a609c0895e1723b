/*
 * Renders the car diffuser onboarding screen that shows a check icon, a body text and a continue
 * button, and logs an analytics screen event when it is shown. DiffuserUpToDateScreen reads the
 * setup flow from the composition, takes the onboarding view model from its scope and collects
 * that view model's screen state. It then draws DiffuserUpToDateContent, which fills the shared
 * update template with the icon and DiffuserUpToDateBottomSection. While the state is Progress, a
 * spinner is laid over the content. The preview renders only the content.
 */
package com.daldevio.cardiffuseronboarding.diffuserupdate.refresh.car

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.analytics.ScreenEvents.CarOnboarding
import unnamed.CarSetupFlowMapper
import unnamed.DiffuserAnalyticsMapper
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.cardiffuseronboarding.DiffuserOnboardingCarViewModel
import com.daldevio.cardiffuseronboarding.CarSetupFlowLocal
import com.daldevio.cardiffuseronboarding.R
import com.daldevio.cardiffuseronboarding.utility.CarOnboardingVMScopeManager
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.ProgressPlaceholderSmall
import com.daldevio.designsystem.theme.PuraTheme

@Composable
fun DiffuserUpToDateScreen(
    isDisabled: Boolean,
    onCloseClicked: () -> Unit,
    onContinueClicked: () -> Unit
) {
    // CarSetupFlowLocal is a composition local, so an ancestor must provide the setup flow; it
    // supplies both the analytics values and the diffuser model.
    val setupFlow = CarSetupFlowLocal.current
    // The cast requires the mapper to return a CarDiffuserSetup for this diffuser type; any other
    // result throws a ClassCastException during composition.
    AnalyticsScreenLog(
        CarOnboarding.DiffuserUpToDateScreen(
            CarSetupFlowMapper.map(setupFlow),
            DiffuserAnalyticsMapper.map(setupFlow.diffuserType) as DiffuserSetupVersion.CarDiffuserSetup
        ),
        LocalLifecycleOwner.current
    )
    val diffuserModel = setupFlow.diffuserType

    // With no keys, the lookup in the scope runs only once while the screen stays in composition,
    // and recompositions reuse that instance.
    val viewModel: DiffuserOnboardingCarViewModel = remember {
        CarOnboardingVMScopeManager.vmScope.get<DiffuserOnboardingCarViewModel>()
    }
    // Keying on viewModel keeps the same lambda across recompositions, so the back lambda below is
    // not rebuilt needlessly.
    val showExitOnboardingDialog = remember(viewModel) { { viewModel.updateIsShowExitOnBoardingDialogValue(true) } }
    val screenState by viewModel.carDiffuserScreenState.collectAsStateWithLifecycle()

    // Back press asks to leave onboarding unless the screen is disabled
    val backClick = remember(isDisabled, showExitOnboardingDialog) { { if (!isDisabled) showExitOnboardingDialog() } }
    // The handler stays enabled even when isDisabled is true, so a back press is then consumed and
    // does nothing, rather than passing to the system.
    BackHandler(onBack = backClick)

    // Box stacks its children in order, so the progress placeholder drawn second covers the
    // content.
    Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
        DiffuserUpToDateContent(
            diffuserModel = diffuserModel,
            onCloseClicked = onCloseClicked,
            onContinueClicked = onContinueClicked
        )

        // Only the Progress state adds an overlay; every other state leaves the content alone.
        when (screenState) {
            is BLECarDiffuserScreenState.Progress -> {
                ProgressPlaceholderSmall(modifier = Modifier.fillMaxSize())
            }
            else -> Unit
        }
    }
}

@Composable
fun DiffuserUpToDateContent(
    diffuserModel: DiffuserModel,
    onCloseClicked: () -> Unit,
    onContinueClicked: () -> Unit
) {
    // The close action becomes the template's back action; the check icon has a null content
    // description, so accessibility services treat it as decorative.
    CarDiffuserUpdateScreenTemplate(
        diffuserModel = diffuserModel,
        onBack = onCloseClicked,
        updateStateIcon = {
            Icon(
                painter = painterResource(R.drawable.check_icon),
                tint = PuraTheme.colors.textPrimary,
                contentDescription = null
            )
        },
        bottomSection = {
           DiffuserUpToDateBottomSection(onContinueClicked)
        }
    )
}

@Composable
private fun DiffuserUpToDateBottomSection(onContinueClicked: () -> Unit) {
    // Only the text and its spacer sit in this Column; the button and last spacer are emitted
    // beside it, so the template's layout scope places them.
    Column(
        modifier = Modifier
            .padding(horizontal = PuraTheme.globalDimens.paddingLarge)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.car_diffuser_ota_up_to_date_body),
            style = PuraTheme.typography.body,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))
    }

    FilledButton(onContinueClicked) {
        Text(text = stringResource(R.string.new_continue))
    }

    Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding40))
}

@Preview(showBackground = true, showSystemUi = true)
@Composable
fun DiffuserUpToDateScreenPreview() {
    // The theme wrapper is needed because the content reads PuraTheme colours and dimensions.
    PuraTheme {
        // Previews the content rather than the screen, because the screen needs CarSetupFlowLocal
        // and the onboarding view-model scope.
        DiffuserUpToDateContent(
            diffuserModel = DiffuserModel.PURA_CAR,
            onCloseClicked = {},
            onContinueClicked = {}
        )
    }
}
