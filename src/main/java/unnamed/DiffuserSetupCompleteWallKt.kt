package unnamed

import androidx.activity.compose.BackHandler
import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import com.daldevio.base.featureflags.FeatureFlags

/**
 * Setup complete screen for the wall diffuser. Back presses are swallowed on this screen.
 */
@Composable
fun DiffuserSetupCompleteWallScreen(
    onDoneClick: () -> Unit,
    @DrawableRes imageResId: Int = R.drawable.ic_diffuser_front_v4,
) {
    // The empty handler consumes back presses, so back cannot leave this screen.
    BackHandler {}

    // With the wallV4 flag on, vertical spacing tightens from 1.5 to 1.1.
    val verticalSpacing =
        if (FeatureFlags.Remote.scheduleCreationInOnboardingConfig.wallV4) 1.1f else 1.5f
    DiffuserSetupCompleteContent(
        imageResId = imageResId,
        verticalSpacing = verticalSpacing,
        imageFraction = 0.8f,
        onDoneClick = { onDoneClick() }
    )
}
