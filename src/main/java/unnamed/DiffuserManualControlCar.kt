/*
 * Shows the car diffuser's manual-control onboarding screen, with an animation that steps through
 * fan intensities. The public screen gets its view model from Koin, builds DiffuserImageData from
 * the current diffuser model and passes callbacks into a private composable that fills the shared
 * screen template. In the image component, one counter is advanced by a coroutine every 1200 ms,
 * and two crossfades read it, so the overlay image and caption change together. System back is
 * ignored; the top-bar back button runs the exit lambda, which updates the view model before
 * calling the navigation callback.
 */
package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import kotlinx.coroutines.delay
import org.koin.androidx.compose.koinViewModel

/**
 * Only maps its arguments onto ScreensCommonTemplate: the body text comes from the model-specific
 * subtitle, and the image component is the media slot.
 */
@Composable
private fun DiffuserManualControlCarContent(
    onBackButtonClicked: () -> Unit,
    onSoundsGoodButtonClicked: () -> Unit,
    diffuserImageData: DiffuserImageData,
) = ScreensCommonTemplate(
    topBarTitle = stringResource(id = StringLibrary.car_diffuser_manual_control_title),
    body = stringResource(diffuserImageData.subtitleRes),
    onBackButtonClicked = onBackButtonClicked,
    mediaComponent = {
        DiffuserManualControlImageComponent(diffuserImageData = diffuserImageData)
    },
    primaryButtonDetails = PrimaryButtonDetails(
        buttonConfig = ButtonConfig(
            text = stringResource(id = com.daldevio.base.R.string.global_sounds_good),
            contentDescription = stringResource(id = StringLibs.cd_global_sounds_good_btn),
            onClick = onSoundsGoodButtonClicked,
        ),
    ),
    proportions = ScreenProportions(0.12f, 0.65f, 0.15f, 0.15f),
)

@Composable
fun DiffuserManualControlCarScreen(
    onExitCarOnboarding: () -> Unit,
    onSoundsGoodButtonClicked: () -> Unit,
) {
    val viewModel = koinViewModel<CarDiffuserOnboardingViewModel>()

    // Rebuilt on each recomposition from the model held in the LocalDiffuserConfiguration
    // composition local.
    val diffuserImageData = DiffuserImageData(
        model = LocalDiffuserConfiguration.current.model,
    )

    // Consumes the system back press, so leaving this screen goes only through the top-bar back
    // button and onExit.
    BackHandler { /* no-op */ }

    // The view model is updated with connection state, cleared credentials and the formatted MAC
    // address first, and only then is onExitCarOnboarding called.
    val onExit: () -> Unit = {
        viewModel.updateDiffuserDetailsDataNew {
            // Keeps the other fields of the details data and replaces only isConnected with the
            // view model's current connection check.
            copy(isConnected = viewModel.isDiffuserConnected())
        }
        viewModel.clearCredentials()

        viewModel.updateWifiMacAddress(
            wifiMacAddress = DeviceIdentifiers.formatMacAddress(viewModel.macAddress())
        )

        onExitCarOnboarding()
    }

    val onSoundsGoodClicked: () -> Unit = {
        onSoundsGoodButtonClicked()
    }

    DiffuserManualControlCarContent(
        onBackButtonClicked = onExit,
        diffuserImageData = diffuserImageData,
        onSoundsGoodButtonClicked = onSoundsGoodClicked,
    )
}

@Composable
private fun DiffuserManualControlImageComponent(diffuserImageData: DiffuserImageData) {
    // Both the base image and the fan overlay use this same modifier, so the overlay lines up with
    // the image under it.
    val imageModifier = if (diffuserImageData.model == DiffuserModel.PURA_CAR) {
        Modifier.aspectRatio(diffuserImageData.aspectRatio).fillMaxSize()
    } else {
        Modifier.scale(1.1f)
    }

    // At 550 ms, each fade finishes well within the 1200 ms step below.
    val animationSpec = tween<Int>(durationMillis = 550)
    val orderedFanSpeeds = diffuserImageData.fanIntensities
    val intensityMessages = stringArrayResource(id = LustDrops.car_diffuser_fan_intensities).toList()
    // Cycle through the fan intensities, starting again at the first one after the last
    var currentFanIntensity by remember { mutableIntStateOf(0) }

    // Keyed on Unit, so the loop starts once when the component enters composition, is not
    // restarted on recomposition and is cancelled when the component leaves.
    LaunchedEffect(Unit) {
        while (true) {
            delay(1200L)
            // With three intensities the index goes 0, 1, 2, 0, and so on. With a single
            // intensity, 0 + 1 >= 1, so the index stays at 0.
            currentFanIntensity =
                if ((currentFanIntensity + 1) >= orderedFanSpeeds.size) {
                    0
                } else {
                    currentFanIntensity + 1
                }
        }
    }

    Box(modifier = Modifier.fillMaxWidth()) {
        Column {
            // A Box draws its children in order, so the crossfaded fan image is drawn over the
            // base diffuser image.
            Box(modifier = Modifier.padding(bottom = AppTheme.dimensions.imageBottomPadding)) {
                Image(
                    painter = painterResource(id = diffuserImageData.imageRes),
                    contentDescription = stringResource(id = ImageStrings.cd_car_v1_diffuser_image),
                    modifier = imageModifier,
                    contentScale = ContentScale.Fit,
                )

                Crossfade(
                    targetState = currentFanIntensity,
                    animationSpec = animationSpec,
                    label = "animatedCurrentFanIntensityImage",
                ) { index ->
                    val fanSpeed = orderedFanSpeeds[index]
                    // A zero entry in fanIntensities means no overlay, so only the base image
                    // shows for that step.
                    if (fanSpeed != 0) {
                        Image(
                            painter = painterResource(id = fanSpeed),
                            contentDescription = stringResource(id = diffuserImageData.contentDescriptionRes),
                            modifier = imageModifier,
                            contentScale = ContentScale.Fit,
                        )
                    }
                }
            }

            // Keyed on the same counter as the image crossfade, so the caption fades in step with
            // the overlay.
            Crossfade(
                targetState = currentFanIntensity,
                animationSpec = animationSpec,
                label = "animatedCurrentFanIntensityText",
            ) { index ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                ) {
                    // Uses the same index as fanIntensities, so the string array needs at least as
                    // many entries as there are intensities.
                    Text(
                        text = intensityMessages[index],
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Center,
                        style = AppTheme.typography.body.copy(fontStyle = FontStyle.Italic),
                    )
                }
            }
        }
    }
}
