/*
 * Shows the car diffuser step for a fragrance that is already in place: an image area, a
 * state-dependent description block, a Continue button and an optional secondary button. The image
 * comes from `diffuserFragranceInfoCarData`, using the current screen state and the puck URL. Only
 * the `FragranceDetected` state switches the text to white and marks the bottom block as a dark
 * background. Any other state keeps the primary text color and a light background. Both button
 * callbacks come from the caller.
 */
package com.daldevio.cardiffuseronboarding.diffuserfragrance.car.refresh

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.cardiffuseronboarding.diffuserfragrance.car.DiffuserFragranceInfoCarScreenState
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.PrimaryButtonDetails
import unnamed.BottomTextAndInfoComponent
import com.daldevio.base.R

@Composable
fun CarFragranceInsertedScreen(
    fragrancePuckUrl: String,
    onContinueClicked: () -> Unit,
    onWhenToReplaceFragrancesClicked: () -> Unit,
    currentScreenState: DiffuserFragranceInfoCarScreenState,
    diffuserFragranceInfoCarData: DiffuserFragranceInfoCarData,
) {
    // The outer column fills the screen and stacks the image area, spacer and bottom block from
    // the top down.
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Because of `weight(1f)`, this column gets the height left after the spacer and bottom
        // block are measured. Its width is limited to 70% of the screen and centered.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(fraction = 0.7f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The value returned for this state and URL is called with `invoke()` right here, so
            // the image is drawn inside this column's bounds.
            diffuserFragranceInfoCarData.getImageComponent(
                state = currentScreenState,
                fragrancePuckURL = fragrancePuckUrl,
            ).invoke()
        }

        // The gap is 5% of the height available to the outer column, so it scales with the screen
        // rather than using a fixed size.
        Spacer(
            modifier = Modifier
                .fillMaxHeight(fraction = 0.05f)
                .fillMaxWidth()
        )

        // Only an exact `FragranceDetected` state counts as detected.
        val isFragranceDetected =
            currentScreenState is DiffuserFragranceInfoCarScreenState.FragranceDetected

        // `textColor` feeds both the description and the secondary button's text style, so the two
        // always match.
        val textColor =
            if (isFragranceDetected) colorResource(id = R.color.white) else colorResource(id = R.color.text_primary)

        // The same description string is used whatever the state.
        val bottomInfoTextId = stringResource(id = R.string.fragrance_detected_description)

        // With a null `title`, only the description is passed. `isDarkBackground` uses the same
        // flag as the text color, so white text is only paired with a dark background.
        BottomTextAndInfoComponent(
            modifier = Modifier,
            title = null,
            text = bottomInfoTextId,
            textColor = textColor,
            horizontalAlignment = Alignment.CenterHorizontally,
            btnDetails = PrimaryButtonDetails(
                buttonDetails = ButtonDetails(
                    text = stringResource(id = R.string.global_continue),
                    action = onContinueClicked,
                    contentDescription = stringResource(id = R.string.cd_global_btn_continue),
                    isEnabled = true,
                )
            ),
            secondaryBtnDetails = if (FeatureFlags.Remote.isFragranceReplacementEducationSheetOnboardingEnabled()) {
                // This secondary button is built only when the remote flag check returns true.
                // Otherwise null is passed for `secondaryBtnDetails`.
                ButtonDetails(
                    text = stringResource(id = R.string.when_to_replace_fragrances),
                    action = onWhenToReplaceFragrancesClicked,
                    contentDescription = stringResource(id = R.string.cd_when_to_replace_fragrances_button),
                    isEnabled = true,
                    textStyle = PuraTheme.typography.bodySmallSemiBold.copy(color = textColor)
                )
            } else null,
            isDarkBackground = isFragranceDetected
        )
    }
}
