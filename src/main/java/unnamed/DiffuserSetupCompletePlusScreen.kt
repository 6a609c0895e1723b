/*
 * Shows a device setup success screen. The wrapper composable passes a fixed icon resource into
 * the content composable. The content composable runs one transition from its first composition
 * that fades the content in and moves the image guidelines. It passes the text, the done button,
 * the animated padding and a painted background to ScreensCommonTemplate, whose done button calls
 * the caller's onDoneClick.
 */
package unnamed

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import com.daldevio.base.R
import com.daldevio.base.featureflags.FeatureFlags

@Composable
fun DiffuserSetupCompletePlusScreen(onDoneClick: () -> Unit) {
    // The handler block is empty, so nothing runs when back is handled here.
    BackHandler { }
    val iconRes = DrawableIds.ic_diffuser_plus

    DiffuserSetupCompletePlusContent(iconRes, onDoneClick)
}

@Composable
fun DiffuserSetupCompletePlusContent(iconRes: Int = DrawableIds.ic_diffuser_plus, onDoneClick: () -> Unit) {
    // The state is remembered and starts at false, so setting the target to true on every
    // recomposition keeps one target and the transition plays false to true only once.
    val rowState = remember { androidx.compose.animation.core.MutableTransitionState(false) }
    // Start the opening transition right away
    rowState.targetState = true

    val openingTransition = updateTransition(rowState, label = "opening transition")

    val onboardingConfig = FeatureFlags.Remote.scheduleCreationInOnboardingConfig
    // The flag changes only the starting value of the top guideline; the end values are the same
    // either way.
    val isPlus = onboardingConfig.plus

    // The fade waits 150 ms and then lasts 750 ms, so it ends at 900 ms, 100 ms after the 800 ms
    // guideline animations.
    val animContentAlpha by openingTransition.animateFloat(
        transitionSpec = { tween(durationMillis = 750, delayMillis = 150) },
        label = "content anim"
    ) { state ->
        if(state) 1f else 0f
    }

    BackHandler { }

    val (initialTopPadding, initialBottomPadding) = DimensionsProvider.getPaddings()

    // With the flag set, the top guideline moves from 0.1 to 0.14; without it, it starts at the
    // provider's top padding.
    val animImageTopGuideline by openingTransition.animateFloat(
        transitionSpec = { tween(durationMillis = 800, easing = Easings.f()) },
        label = "image top guideline anim",
        ) { state ->
        if(state) 0.14f else if(isPlus) 0.1f else initialTopPadding
    }
    // The bottom guideline always ends 0.1 above its start: a start of 0.05 ends at 0.15.
    val animImageBottomGuideline by openingTransition.animateFloat(
        transitionSpec = { tween(durationMillis = 800, easing = Easings.f()) },
        label = "image bottom guideline anim"
    ) { state ->
        if(state) 0.1f + initialBottomPadding else initialBottomPadding
    }

    val header = StringResources3.getString(id = R.string.device_setup_success_header)
    val description = StringResources3.getString(id = R.string.device_setup_success_description_v4)
    // The animated guideline values are read here, so the padding passed to the template follows
    // each animation frame, while the horizontal padding stays 0.024 on both sides.
    val edgePadding = EdgePadding(verticalPaddingBefore = animImageTopGuideline, verticalPaddingAfter = animImageBottomGuideline, horizontalPadding = 0.024f, horizontalPaddingAfter = 0.024f)
    val primaryButtonDetails = PrimaryButtonDetails(
        buttonDetails = ButtonConfig(textResId = StringResources3.getString(R.string.global_done), onClick = onDoneClick, accessibleText = StringResources3.getString(R.string.cd_global_sounds_good_btn))
    )
    val modifier = Modifier.paint(IconResources.c(id = DrawableIds.onboarding_done_background), contentScale = ContentScales.a())
    ScreensCommonTemplate(
        icon = null,
        header = header,
        description = description,
        contentView = {
            IconButton(
                onClick = remember(iconRes) { { iconRes } },
                modifier = Modifier
                    .aspectRatio(1.1f)
                    .padding(bottom = DimensionsProvider.getBottomPadding())
                    .fillMaxWidth(),
                iconPainter = IconResources.c(id = DrawableIds.ic_diffuser_plus),
                imageParams = ImageParams(contentScale = ContentScales.e(), alignment = Alignment.b())
            )
        },
        primaryButtonDetails = primaryButtonDetails,
        edgePadding = edgePadding,
        contentAlpha = animContentAlpha,
        modifier = modifier
    )
}
