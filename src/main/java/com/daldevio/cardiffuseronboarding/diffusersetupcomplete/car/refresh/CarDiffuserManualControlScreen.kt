/*
 * Shows the car diffuser manual control education step of onboarding, with a looping animation
 * that steps through fan intensities. CarDiffuserManualControlScreen reads the setup flow from a
 * composition local, blocks system back, logs an analytics screen event and builds the
 * model-specific data. CarDiffuserManualControlContent lays out the top bar, the image area and
 * the bottom text with its continue button. DiffuserManualControlImageComponent holds one
 * remembered index that a coroutine advances every 1.2 s, and two crossfades read that index so
 * the overlay image and its label change together.
 */
package com.daldevio.cardiffuseronboarding.diffusersetupcomplete.car.refresh

import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview

import com.daldevio.base.analytics.ScreenEvents.CarOnboarding
import unnamed.DiffuserAnalyticsMapper
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.cardiffuseronboarding.CarSetupFlowLocal
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.PrimaryButtonDetails
import com.daldevio.designsystem.utility.fontDimenResource
import com.daldevio.designsystem.utility.onboardingTopBarModifier

import kotlinx.coroutines.delay

import androidx.activity.compose.BackHandler
import unnamed.BottomTextAndInfoComponent
import com.daldevio.base.R
import unnamed.CarSetupFlowMapper

/**
 * The manual control education screen for car diffuser onboarding.
 */

@Composable
internal fun CarDiffuserManualControlScreen(
    onContinueClicked: () -> Unit, onCloseClicked: () -> Unit, onBackClicked: () -> Unit
) {
    // Needs a CarSetupFlowLocal provider above this composable; the flow's diffuserType picks the
    // images and texts in data.
    val carSetupFlow = CarSetupFlowLocal.current
    val data = DiffuserSetupCompleteCarData.DiffuserManualControlCarData(carSetupFlow.diffuserType)

    // The empty handler swallows the system back gesture, so this screen can only be left through
    // the top bar or the continue button.
    BackHandler {
        /* no op*/
    }
    // The `as` cast throws at runtime unless the mapper returns a CarDiffuserSetup for this
    // diffuser type.
    AnalyticsScreenLog(
        screenEvent = CarOnboarding.ManualControlEducationScreen(
            CarSetupFlowMapper.map(carSetupFlow),
            DiffuserAnalyticsMapper.map(carSetupFlow.diffuserType) as DiffuserSetupVersion.CarDiffuserSetup
        ),
        lifecycleOwner = LocalLifecycleOwner.current
    )

    // Only the continue and close callbacks reach the content; the top bar's back arrow calls the
    // close callback.
    CarDiffuserManualControlContent(
        onContinueClicked = onContinueClicked,
        onCloseClicked = onCloseClicked,
        data = data
    )
}


/*
 * COMPONENTS IN alphabetical order below.
 * */

@Composable
private fun CarDiffuserManualControlContent(
    onContinueClicked: () -> Unit,
    onCloseClicked: () -> Unit,
    data: DiffuserSetupCompleteCarData.DiffuserManualControlCarData,
) {
    // The content gets the union of the keyboard and safe drawing insets, while the Scaffold's own
    // modifier also pads for the keyboard.
    val scaffoldWindowInsets = WindowInsets.ime.union(WindowInsets.safeDrawing)
    Scaffold(
        modifier = Modifier.windowInsetsPadding(WindowInsets.ime),
        contentWindowInsets = scaffoldWindowInsets,
        containerColor = PuraTheme.colors.background,
        bottomBar = {},
    ) { scaffoldPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(scaffoldPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            TopNavigationBar(
                modifier = Modifier.onboardingTopBarModifier(),
                onBackClick = onCloseClicked,
            )

            // weight(1f) gives the image area whatever height the top bar and bottom component
            // leave, so this area shrinks first on short screens or with large fonts.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(vertical = PuraTheme.globalDimens.padding32)
                    .padding(horizontal = PuraTheme.globalDimens.padding56),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                DiffuserManualControlImageComponent(data)
            }

            // The title is the same for every model, and only the body text comes from data; there
            // is no secondary button.
            BottomTextAndInfoComponent(
                title = stringResource(R.string.car_diffuser_manual_control_title),
                text = stringResource(data.infoTextID),
                btnDetails = PrimaryButtonDetails(
                    buttonDetails = ButtonDetails(
                        stringResource(R.string.global_continue),
                        onContinueClicked,
                        stringResource(R.string.cd_global_btn_continue),
                    )
                ),
                secondaryBtnDetails = null
            )
        }

    }
}

/**
 * Stacks a fixed top image of the diffuser and a changing intensity overlay in one Box, then shows
 * the matching label below. Both images share one modifier so the overlay lines up with the base
 * image.
 */
@Composable
private fun DiffuserManualControlImageComponent(data: DiffuserSetupCompleteCarData.DiffuserManualControlCarData) {

    // PURA_CAR sizes its images from the data's aspect ratio, and every other model only scales
    // them by 1.1.
    val imagesIntensityModifier = if (data.diffuserType == DiffuserModel.PURA_CAR) Modifier
        .aspectRatio(data.imageAspectRatio)
        .fillMaxSize()
    else Modifier.scale(1.1f)


    // At 550 ms, each fade ends well within the 1200 ms step, so a new index never arrives while a
    // fade is still running.
    val animationSpec: FiniteAnimationSpec<Float> = tween(550)

    val intensityImages = data.imageList
    // Labels are read with the same index as imageList, so the array needs at least as many
    // entries as imageList or the label lookup goes out of bounds.
    val intensityLabels = stringArrayResource(R.array.car_diffuser_fan_intensities)
        .toList()

    // remember keeps the index across recompositions, but it starts again at 0 whenever the
    // component re-enters composition.
    var currentIndex by remember {
        mutableIntStateOf(0)
    }

    // Cycles through the fan intensities forever
    LaunchedEffect(Unit) {
        // Keyed on Unit, the loop starts once per entry into composition and stops when
        // composition cancels it during delay. Each pass waits first, so index 0 stays on screen
        // for a full 1.2 s at the start.
        do {
            delay(1200)
            // Wraps to 0 after the last image. With four images the index runs 0, 1, 2, 3, 0 and
            // changes every 1.2 s.
            currentIndex =
                if ((currentIndex + 1) >= intensityImages.size) {
                    0
                } else {
                    currentIndex + 1
                }
        } while (true)
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // weight(1f, false) caps the Box at its share of the height without forcing it to fill
        // that share.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f, false)
                .padding(bottom = PuraTheme.globalDimens.paddingNormal),
            contentAlignment = Alignment.TopCenter
        ) {
            // The base image stays visible under the overlay, and its content description depends
            // on the model.
            Image(
                painter = painterResource(id = data.diffuserTopImageID),
                contentDescription = if (data.diffuserType == DiffuserModel.PURA_CAR) stringResource(
                    R.string.cd_car_v1_diffuser_image
                ) else stringResource(R.string.cd_car_pro_diffuser_image),
                modifier = imagesIntensityModifier,
                contentScale = ContentScale.Fit
            )

            // While a fade runs, both the outgoing and the incoming index are composed, so each
            // one must be a valid position in imageList.
            Crossfade(
                targetState = currentIndex,
                animationSpec = animationSpec,
                label = "animatedCurrentFanIntensityImage",
            ) { targetIndex ->
                val intensityImage = intensityImages[targetIndex]
                // A resource ID of 0 in imageList marks an intensity with no overlay, and this
                // check keeps that 0 from reaching painterResource.
                if (intensityImage != 0) {
                    Image(
                        painter = painterResource(id = intensityImage),
                        contentDescription = stringResource(data.imageContentDescription),
                        modifier = imagesIntensityModifier,
                        contentScale = ContentScale.Fit
                    )
                } else {
                    // No image for this intensity: keep the layout with an invisible first image
                    Image(
                        painter = painterResource(id = intensityImages[0]),
                        contentDescription = stringResource(data.imageContentDescription),
                        modifier = imagesIntensityModifier.alpha(0.0f),
                        contentScale = ContentScale.Fit
                    )
                }

            }
        }

        // Keeps a fixed gap between the images and the label, whatever the image size.
        Spacer(
            modifier = Modifier.height(PuraTheme.globalDimens.padding56)
        )

        // Uses the same index and animation spec as the image crossfade, so the label fades in
        // step with its image.
        Crossfade(
            targetState = currentIndex,
            animationSpec = animationSpec,
            label = "animatedCurrentFanIntensityText",
        ) { targetIndex ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .defaultMinSize(minHeight = PuraTheme.globalDimens.space32),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                // uppercase() with no arguments uses the root locale, not the device locale.
                Text(text = intensityLabels[targetIndex].uppercase(),
                    modifier = Modifier.fillMaxWidth(),
                    style = PuraTheme.typography.overline.copy(
                        letterSpacing = fontDimenResource(R.dimen.car_manual_control_intensity_text_letter_spacing)
                    ),
                    textAlign = TextAlign.Center)
            }

        }

    }
}

/**
 * Both Pro previews render the content with no screen logic; the 2.4 font scale checks how the
 * weighted image area gives way to large text.
 */
@Preview(
    showBackground = true,
    fontScale = 2.4f
)
@Preview(
    showBackground = true,
    device = Devices.PIXEL_7,
    fontScale = 1.0f
)
@Composable
private fun DiffuserManualControlCarProContentPreview() {
    PuraTheme {
        CarDiffuserManualControlContent(
            onContinueClicked = {},
            onCloseClicked = {},
            data = DiffuserSetupCompleteCarData.DiffuserManualControlCarData(DiffuserModel.PURA_CAR_PRO)
        )
    }
}

/**
 * Covers the PURA_CAR branch, which sizes the images by aspect ratio instead of scaling them.
 */
@Preview(showBackground = true)
@Composable
private fun DiffuserManualControlCarV1ContentPreview() {
    PuraTheme {
        CarDiffuserManualControlContent(
            onContinueClicked = {},
            onCloseClicked = {},
            data = DiffuserSetupCompleteCarData.DiffuserManualControlCarData(DiffuserModel.PURA_CAR)
        )
    }
}
