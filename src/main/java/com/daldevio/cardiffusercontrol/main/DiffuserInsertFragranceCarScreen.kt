/*
 * Composable screens that tell the user to remove or insert a fragrance in a car diffuser. The
 * insert and remove variants both pass an image, a title and a description into one shared layout.
 * That layout places an image template across the whole screen and a scrollable text block in its
 * lower part. The stateful entry screen collects action notifications from the controller. It
 * moves from the remove step to the insert step when a removal is reported, and navigates back
 * shortly after an insertion is reported.
 */
package com.daldevio.cardiffusercontrol.main

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.entities.DiffuserType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.cardiffusercontrol.CarDiffuserController
import com.daldevio.cardiffusercontrol.CarFragranceControlActionNotification
import com.daldevio.cardiffusercontrol.utility.SwapFragranceActionType
import com.daldevio.designsystem.components.DiffuserInsertFragranceImageComponentCar
import com.daldevio.designsystem.components.DiffuserRemoveFragranceImageComponentCar
import com.daldevio.designsystem.components.ImageComponentGuidelinesPercentage
import com.daldevio.designsystem.components.ScreensCommonTemplate
import com.daldevio.designsystem.components.ScreensInformationTemplate
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.getStatusBarHeight

import kotlinx.coroutines.delay

import unnamed.LocalCarControlFlow
import com.daldevio.base.R

/**
 * Wraps the shared layout with the insert image and the insert strings for the diffuser model
 * taken from the composition local.
 */
@Composable
private fun DiffuserInsertFragranceCarContent(
    onBackButtonClicked: () -> Unit
) {
    val diffuserModelType = LocalCarControlFlow.current.diffuserType
    // Only PURA_CAR maps to CAR; every other model value, not just a car pro model, maps to
    // CAR_PRO.
    val diffuserType: DiffuserType =
        if (diffuserModelType == DiffuserModel.PURA_CAR) DiffuserType.CAR else DiffuserType.CAR_PRO

    DiffuserReplaceFragranceCarScreen(
        onBackButtonClicked = onBackButtonClicked,
        imageComponent = {
            DiffuserInsertFragranceImageComponentCar(
                diffuserType = diffuserType,
                fragranceRes = R.drawable.ic_diffuser_top_white_light_ring_pura_car_pro
            )
        },
        title = stringResource(R.string.car_diffuser_insert_fragrance_title),
        descriptionMessage = stringResource(R.string.car_diffuser_insert_fragrance_description)
    )
}

/**
 * Renders the insert content inside the app theme on a full-size background surface, with a back
 * callback that does nothing.
 */
@Preview(showBackground = true)
@Composable
private fun DiffuserInsertFragranceCarScreenPreview() {
    PuraTheme {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background
        ) {
            DiffuserInsertFragranceCarContent(
                onBackButtonClicked = {},
            )
        }
    }
}

/**
 * Remove-step counterpart of the insert content. It uses the same model mapping and drawable but
 * the remove image component and the remove strings.
 */
@Composable
private fun DiffuserRemoveFragranceCarContent(
    onBackButtonClicked: () -> Unit
) {
    val diffuserModelType = LocalCarControlFlow.current.diffuserType
    val diffuserType: DiffuserType =
        if (diffuserModelType == DiffuserModel.PURA_CAR) DiffuserType.CAR else DiffuserType.CAR_PRO

    DiffuserReplaceFragranceCarScreen(
        onBackButtonClicked = onBackButtonClicked,
        imageComponent = {
            DiffuserRemoveFragranceImageComponentCar(
                diffuserType = diffuserType,
                fragranceRes = R.drawable.ic_diffuser_top_white_light_ring_pura_car_pro
            )
        },
        title = stringResource(R.string.car_diffuser_remove_fragrance_title),
        descriptionMessage = stringResource(R.string.car_diffuser_remove_fragrance_description)
    )
}

@Preview(showBackground = true)
@Composable
private fun DiffuserRemoveFragranceCarScreenPreview() {
    PuraTheme {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background
        ) {
            DiffuserRemoveFragranceCarContent(
                onBackButtonClicked = {},
            )
        }
    }
}

/**
 * Shared layout for both steps. The caller chooses the step through imageComponent, title and
 * descriptionMessage, and onBackButtonClicked serves both the system back gesture and the
 * template's back button.
 */
@Composable
private fun DiffuserReplaceFragranceCarScreen(
    onBackButtonClicked: () -> Unit,
    imageComponent: @Composable () -> Unit,
    title: String,
    descriptionMessage: String
) {

    // While this composable is in the composition, system back is intercepted and routed to the
    // same callback as the on-screen back button, so it does not pop navigation by itself.
    BackHandler(
        onBack = { onBackButtonClicked() }
    )

    // Passed unchanged to ScreensCommonTemplate, which decides how these fractions position the
    // image.
    val b_imageComponentGuidelines = ImageComponentGuidelinesPercentage(0.12f, 0.6f, 0.15f, 0.15f)

    // Fills the screen and shifts all content down by the status bar height so nothing is drawn
    // beneath it.
    val modifierStatusBarPadding = Modifier
        .fillMaxSize()
        .padding(top = getStatusBarHeight())

    ConstraintLayout(
        modifier = modifierStatusBarPadding
    ) {

        val (imageComponentRef, infoComponentRef) = createRefs()

        // Guidelines
        val imageComponentLBTGuideline = createGuidelineFromBottom(0.33f)
        // The text block starts at 78% of the layout height, measured from the top of the padded
        // area.
        val imageComponentViewHeightGuideline = createGuidelineFromTop(0.78f)
        // Together with the start guideline, this insets the text block by 6% of the width on each
        // side.
        val imageSpaceReservedEndGuideline = createGuidelineFromEnd(0.06f)
        val imageSpaceReservedStartGuideline = createGuidelineFromStart(0.06f)

        // Linking both vertical and both horizontal edges to the parent centres the template in
        // the whole layout, so the text block may overlap its lower part.
        ScreensCommonTemplate(
            onBackButtonClicked = onBackButtonClicked,
            imageComponent = { imageComponent() },
            imageComponentGuidelinesPercentage = b_imageComponentGuidelines,
            modifier = Modifier.constrainAs(ref = imageComponentRef) {
                linkTo(top = parent.top, bottom = parent.bottom)
                linkTo(start = parent.start, end = parent.end)
            }
        )

        // The vertical scroll keeps long title or description text reachable when it is taller
        // than the space below the 78% guideline.
        ScreensInformationTemplate(
            modifier = Modifier
                .verticalScroll(state = rememberScrollState())
                .constrainAs(infoComponentRef) {
                    start.linkTo(anchor = imageSpaceReservedStartGuideline)
                    end.linkTo(anchor = imageSpaceReservedEndGuideline)

                    // A bias of 0 pins the block to the guideline instead of centring it between
                    // the guideline and the bottom.
                    linkTo(top = imageComponentViewHeightGuideline, bottom = parent.bottom, bias = 0f)

                    // The width stretches exactly between the two 6% guidelines.
                    width = Dimension.fillToConstraints
                    height = Dimension.preferredWrapContent // As much as needed, up to the space available
                },
            titleText = title,
            infoText = descriptionMessage
        )
    }
}

/**
 * Stateful entry point that reacts to controller notifications while showing the step that matches
 * swapFragranceState.
 */
@Composable
fun DiffuserSwapFragranceCarScreen(
    initialSwapFragranceActionType: SwapFragranceActionType,
    onNavigateBack: () -> Unit,

    carDiffuserController: CarDiffuserController
) {
    val diffuserModelType = LocalCarControlFlow.current.diffuserType
    val diffuserType: DiffuserType =
        if (diffuserModelType == DiffuserModel.PURA_CAR) DiffuserType.CAR else DiffuserType.CAR_PRO

    val carFragranceControlActionNotification by
        carDiffuserController.carFragranceControlActionNotification.collectAsStateWithLifecycle()

    // The remember call has no key, so initialSwapFragranceActionType is read only on the first
    // composition, and later changes to that parameter are ignored.
    var swapFragranceState by remember { mutableStateOf(initialSwapFragranceActionType) }

    // The effect restarts on every new notification value. If another value arrives during the 250
    // ms delay, the running coroutine is cancelled, so neither onNavigateBack nor the reset runs
    // for the earlier value.
    LaunchedEffect(key1 = carFragranceControlActionNotification) {
        if (swapFragranceState == SwapFragranceActionType.INSERT_FRAGRANCE &&
            carFragranceControlActionNotification == CarFragranceControlActionNotification.FRAGRANCE_INSERTED
        ) {
            // Move back on insert.
            delay(250L)
            onNavigateBack()
        }
        // The first check ran before this one, so a switch to the insert step here never navigates
        // back in the same run. Navigation waits for a later FRAGRANCE_INSERTED value.
        if (swapFragranceState == SwapFragranceActionType.REMOVE_FRAGRANCE) {
            if (carFragranceControlActionNotification == CarFragranceControlActionNotification.FRAGRANCE_REMOVED) {
                // A state change does not restart the effect, because the effect is keyed only on
                // the notification. It only recomposes the screen into the insert step.
                swapFragranceState = SwapFragranceActionType.INSERT_FRAGRANCE
            } else if (carFragranceControlActionNotification == CarFragranceControlActionNotification.FRAGRANCE_INSERTED) {
                // For swap fragrance action.
                delay(250L)
                onNavigateBack()
            }
        }
        // Runs after every handled value, including values that match no branch. After a
        // navigation it runs only once the delay and onNavigateBack have finished.
        carDiffuserController.resetCarFragranceControlActionNotification()
    }

    // Chooses the step from the local state. Both branches pass onNavigateBack as the back action.
    if (swapFragranceState == SwapFragranceActionType.REMOVE_FRAGRANCE) {
        DiffuserReplaceFragranceCarScreen(
            onBackButtonClicked = onNavigateBack,
            imageComponent = {
                DiffuserRemoveFragranceImageComponentCar(
                    diffuserType = diffuserType,
                    fragranceRes = R.drawable.ic_diffuser_top_white_light_ring_pura_car_pro
                )
            },
            title = stringResource(R.string.car_diffuser_remove_fragrance_title),
            descriptionMessage = stringResource(R.string.car_diffuser_remove_fragrance_description)
        )
    } else {
        DiffuserReplaceFragranceCarScreen(
            onBackButtonClicked = onNavigateBack,
            imageComponent = {
                DiffuserInsertFragranceImageComponentCar(
                    diffuserType = diffuserType,
                    fragranceRes = R.drawable.ic_diffuser_top_white_light_ring_pura_car_pro
                )
            },
            title = stringResource(R.string.car_diffuser_insert_fragrance_title),
            descriptionMessage = stringResource(R.string.car_diffuser_insert_fragrance_description)
        )
    }
}
