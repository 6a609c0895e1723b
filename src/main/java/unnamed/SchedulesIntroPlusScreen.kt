/*
 * Builds an intro screen whose opening animation runs once, from false to true, when it first
 * appears. The transition drives the content alpha and the image's top and bottom guideline
 * fractions. These values, the header text and the button configs go to ScreensCommonTemplate. The
 * Dp extension turns a height into a fraction of the screen height, which is used for the bottom
 * guideline's start value.
 */
package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.daldevio.base.R
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

@Composable
fun SchedulesIntroPlusScreen(
    onContinueClick: () -> Unit,
    onRemindLater: () -> Unit,
    onBackClick: () -> Unit
) {
    val diffuserImage = R.drawable.ic_diffuser_plus
    // The state is remembered and starts at false, so the transition starts only once. Setting the
    // target to true on every recomposition leaves it at true after that.
    val animationState = remember { MutableTransitionState(false) }.apply { targetState = true }
    val transition = updateTransition(animationState, label = "opening transition")
    // Fades from 0 to 1. The same value fades the calendar box and is passed on as animationAlpha.
    val contentAnimationAlpha by transition.animateFloat({
        ContentAnimSpec.createSpec(this)
    }, label = "content anim") {
        if (it) 1f else 0f
    }

    BackHandler { onBackClick() }

    // The first value is the top guideline's starting fraction and the second is the bottom
    // padding fraction.
    val paddingForLottiePair = calculatePaddingPair()
    val paddingTopPercentage = paddingForLottiePair.first
    val paddingBottomPercentage = paddingForLottiePair.second

    val imageHeight = dimensionResource(R.dimen.create_schedule_intro_calendar_icon_height)
    // For example, a 120 dp image on an 800 dp tall screen gives 0.15.
    val imageHeightPercentage = imageHeight.calculateItemPercentageOfScreenHeight()

    val topPadding by transition.animateFloat({ ImageTopGuidelineSpec.createSpec(this) },
        label = "image top guideline anim") {

        // Moves from paddingTopPercentage up to 0.10 of the screen height.
        if (it) 0.10f else paddingTopPercentage
    }

    val bottomGuideLine by transition.animateFloat({ ImageBottomGuidelineSpec.createSpec(this) },
        label = "image bottom guideline anim") {

        // Starts at the bottom padding plus the image's height fraction and ends at the bottom
        // padding plus 0.10. With 0.2 and 0.15, it goes from 0.35 to 0.30.
        if (it) paddingBottomPercentage + 0.10f else paddingBottomPercentage + imageHeightPercentage
    }

    val headerContent = stringResource(R.string.device_setup_create_schedule_header)
    val subHeaderContent = stringResource(R.string.device_setup_create_schedule_description)
    // Start and end stay fixed at 0.024. Top and bottom follow the animated values, so this
    // changes on each animation frame.
    val iconDesc = EdgePadding(topPercentage = topPadding, bottomPercentage = bottomGuideLine,
        startPercentage = 0.024f, endPercentage = 0.024f)
    val continueBtn = PrimaryButtonDetails(
        buttonConfig = ButtonConfig(
            text = stringResource(R.string.global_continue),
            onClick = onContinueClick,
            contentDescription = stringResource(R.string.cd_global_btn_continue)
        )
    )
    // The same string serves as both the visible text and the content description.
    val secondaryBtn = ButtonConfig(
        text = stringResource(R.string.device_setup_create_schedule_secondary_button),
        onClick = onRemindLater,
        contentDescription = stringResource(R.string.device_setup_create_schedule_secondary_button)
    )

    ScreensCommonTemplate(
        topBarBtnClick = onBackClick,
        headerContent = headerContent,
        bodyComponent = {
            Column(
                modifier = Modifier
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                GlideImage(
                    imageModel = { diffuserImage },
                    modifier = Modifier
                        .aspectRatio(1.1f)
                        .weight(1f)
                        .padding(bottom = calculateImageBottomPadding())
                        .fillMaxHeight(),
                    imageOptions = ImageOptions(
                        alignment = Alignment.Center,
                        contentScale = ContentScale.Fit
                    ),
                    previewPlaceholder = painterResource(id = R.drawable.ic_diffuser_plus)
                )
                // Its height is the same imageHeight used for the bottom guideline. zIndex(-1f)
                // draws it beneath the image, and it fades in with the content alpha.
                Box(
                    modifier = Modifier
                        .height(imageHeight)
                        .zIndex(-1f)
                        .alpha(contentAnimationAlpha)
                        .fillMaxWidth()
                        .padding(top = AppTheme.dimens.iconTopPadding),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = ImageVector.vectorResource(R.drawable.ic_calendar),
                        contentDescription = "",
                    )
                }
            }
        },
        subheaderContent = subHeaderContent,
        animationAlpha = contentAnimationAlpha,
        primaryButtonDetails = continueBtn,
        secondaryButtonConfig = secondaryBtn,
        imagePaddingValues = iconDesc,
        modifier = Modifier,
    )
}

@Composable
fun Dp.calculateItemPercentageOfScreenHeight(): Float {
    val density = LocalDensity.current
    val localConfig = LocalConfiguration.current
    // Both heights are converted with the same density, so the ratio equals the item's dp divided
    // by screenHeightDp.
    val screenHeight = with(density) { localConfig.screenHeightDp.dp.toPx() }
    val itemHeight = with(density) { toPx() }

    return itemHeight / screenHeight
}
