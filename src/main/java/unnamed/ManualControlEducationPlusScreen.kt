/*
 * Draws an education screen split into two parts: the upper 60% shows the ic_diffuser_front_plus
 * image with a light image on top of it, and the lower 40% shows scrollable text above a
 * full-width button. ManualControlEducationPlusScreenContent builds the layout. The three public
 * screens call it and differ only in the title string, the padding that places the light image,
 * the button label, whether the light blinks and, for the right-button screen, a 180° rotation.
 * The `modifier` parameter is applied only to the light image, so a caller's modifier changes that
 * image and nothing else.
 */
package unnamed

import androidx.annotation.StringRes
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

@Composable
fun ManualControlEducationPlusScreenContent(
    modifier: Modifier = Modifier,
    onBackButtonClicked: () -> Unit,
    onNextButtonClicked: () -> Unit,
    @StringRes titleRes: Int,
    @StringRes buttonTextRes: Int = com.daldevio.base.R.string.global_stepper_next,
    values: PaddingValues,
    animate: Boolean = false,
) {
    // Remembered so the value survives recomposition. It starts at 1 (opaque), so the first blink
    // step is 1 -> 0.85, and a static screen shows the light fully visible.
    val imageAlpha = remember { Animatable(1f) }
    // The effect is only composed while animate is true. If animate later becomes false, the
    // effect is cancelled and alpha stays wherever it stopped.
    if (animate) {
        // The key is the remembered Animatable, which never changes, so the loop starts once and
        // runs until the composable leaves composition. Cancellation then ends the endless loop at
        // a suspension point.
        LaunchedEffect(imageAlpha) {
            // Waits half a second before the first step, so the light is shown steady at first.
            delay(0.5.seconds)
            // Steps the light's alpha 1 -> 0.85 -> 0.75 -> 0 -> 1, pausing between steps.
            while (true) {
                // Exact float matches rely on each completed animateTo leaving value equal to its
                // target. That way each branch picks up where the previous step ended.
                when (imageAlpha.value) {
                    1f -> {
                        imageAlpha.animateTo(
                            targetValue = 0.85f,
                            animationSpec = AppAnimations.defaultSpec()
                        )
                    }

                    0.85f -> {
                        imageAlpha.animateTo(
                            targetValue = 0.75f,
                            animationSpec = AppAnimations.defaultSpec()
                        )
                    }

                    0.75f -> {
                        imageAlpha.animateTo(
                            targetValue = 0f,
                            animationSpec = AppAnimations.defaultSpec()
                        )
                    }

                    // Returning to 1 makes the value equal the starting one, so the cycle repeats.
                    0f -> {
                        imageAlpha.animateTo(
                            targetValue = 1f,
                            animationSpec = AppAnimations.defaultSpec()
                        )
                    }
                }
                // Pause after every step. A full cycle is four animations plus 2 s of pauses.
                delay(0.5.seconds)
            }
        }
    }

    // The root uses a fresh Modifier rather than the `modifier` parameter.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppTheme.colors().background),
        verticalArrangement = Arrangement.g(),
        horizontalAlignment = Alignment.k()
    ) {
        // A weight of 0.6 against the lower column's 0.4 gives this box 60% of the height.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .weight(0.6f),
            contentAlignment = Alignment.o(),
        ) {

            // aspectRatio 1.1 sets width to 1.1 × height, and the image is then stretched to the
            // box's full height.
            Image(
                modifier = Modifier
                    .aspectRatio(1.1f)
                    .padding(bottom = imageBottomPadding())
                    .fillMaxHeight(),
                painter = painterResource(id = DrawableIds.ic_diffuser_front_plus),
                contentDescription = stringResource(R.string.cd_global_plus_diffuser_image),
                alignment = Alignment.b(),
                contentScale = ContentScale.a()
            )

            // The `values` padding moves the light away from the bottom-aligned edge. Reading
            // imageAlpha.value here recomposes this image on each animation frame.
            Image(
                modifier = modifier
                    .align(Alignment.b())
                    .width(AppTheme.dimens().lightImageWidth())
                    .padding(values)
                    .alpha(imageAlpha.value),
                painter = painterResource(id = ConnectBleLayoutIds.ic_plus_light_left),
                contentDescription = stringResource(R.string.cd_global_plus_diffuser_image),
                contentScale = ContentScale.a()
            )

            // Declared last in the Box, so the navigation bar draws over both images.
            TopNavigationBar(
                onBackButtonClicked = onBackButtonClicked
            )
        }

        Column(
            modifier = Modifier
                .weight(0.4f),
            verticalArrangement = Arrangement.d(),
            horizontalAlignment = Alignment.k()
        ) {
            // A weight of 1 gives the text all the height the button leaves. It scrolls when the
            // string is longer than that space.
            Text(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = AppTheme.dimens().horizontalPadding())
                    .padding(bottom = AppTheme.dimens().textBottomPadding())
                    .padding(top = AppTheme.dimens().topPadding()),
                text = stringResource(titleRes),
                style = AppTheme.typography().bodyText(),
                textAlign = TextAlign.a(),
            )

            FilledButton(
                modifier = Modifier.padding(bottom = AppTheme.dimens().buttonBottomPadding()),
                onClick = onNextButtonClicked,
                fullWidth = true
            ) {
                ButtonText(stringResource(id = buttonTextRes))
            }
        }
    }
}

/**
 * The only variant that blinks the light and replaces the default "next" button label.
 */
@Composable
fun ManualIntensitiesControlEducationPlusScreen(onBackButtonClicked: () -> Unit, onNextButtonClicked: () -> Unit) {
    val values = PaddingValues(
        end = AppTheme.dimens().lightEndPadding(),
        bottom = AppTheme.dimens().lightBottomPadding()
    )
    ManualControlEducationPlusScreenContent(
        onBackButtonClicked = onBackButtonClicked,
        onNextButtonClicked = onNextButtonClicked,
        titleRes = EducationStrings.manual_control_education_intensities_button_title,
        buttonTextRes = com.daldevio.base.R.string.global_sounds_good,
        values = values,
        animate = true
    )
}

/**
 * Same light padding as the intensities screen, but the light stays static and the button keeps
 * its default label.
 */
@Composable
fun ManualLeftControlEducationPlusScreen(onBackButtonClicked: () -> Unit, onNextButtonClicked: () -> Unit) {
    val values = PaddingValues(
        end = AppTheme.dimens().lightEndPadding(),
        bottom = AppTheme.dimens().lightBottomPadding()
    )
    ManualControlEducationPlusScreenContent(
        onBackButtonClicked = onBackButtonClicked,
        onNextButtonClicked = onNextButtonClicked,
        titleRes = EducationStrings.manual_control_education_left_button_title,
        values = values
    )
}

/**
 * The light image is rotated 180° and padded from the top and end instead of the bottom.
 */
@Composable
fun ManualRightControlEducationPlusScreen(onBackButtonClicked: () -> Unit, onNextButtonClicked: () -> Unit) {
    val padding = AppTheme.dimens().lightEndPadding()
    val values = PaddingValues(
        top = AppTheme.dimens().topPadding(),
        end = padding
    )
    ManualControlEducationPlusScreenContent(
        modifier = Modifier
            .rotate(180f),
        onBackButtonClicked = onBackButtonClicked,
        onNextButtonClicked = onNextButtonClicked,
        titleRes = EducationStrings.manual_control_education_right_button_title,
        values = values
    )
}
