/*
 * Shows the car diffuser step that asks the user to insert a fragrance. It uses the same layout as
 * the detected-fragrance step: a weighted image column, a small spacer, then a bottom block with
 * title, description and buttons. The Continue button is shown but disabled with a no-op action.
 * The only live control is the secondary button, which calls `onIdontSeeFragranceClicked`. A
 * preview renders the screen at a large font scale.
 */
package com.daldevio.cardiffuseronboarding.diffuserfragrance.car.refresh

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import com.daldevio.base.utility.DiffuserModel
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.daldevio.cardiffuseronboarding.diffuserfragrance.car.DiffuserFragranceInfoCarScreenState
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.PrimaryButtonDetails
import unnamed.BottomTextAndInfoComponent
import com.daldevio.base.R

@Composable
fun CarInsertFragranceScreen(
    onIdontSeeFragranceClicked: () -> Unit,
    currentScreenState: DiffuserFragranceInfoCarScreenState,
    diffuserFragranceInfoCarData: DiffuserFragranceInfoCarData,
) {
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // `weight(1f)` gives this column the height left after the spacer and bottom block. Its
        // width is capped at 85% here, wider than the 70% on the detected screen.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(fraction = 0.85f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // No puck URL is supplied on this step, so only the screen state and the data's model
            // drive the image.
            diffuserFragranceInfoCarData.getImageComponent(
                state = currentScreenState,
                fragrancePuckURL = "",
            ).invoke()
        }

        // The gap takes 5% of the available height, so it scales with the screen.
        Spacer(
            modifier = Modifier
                .fillMaxHeight(fraction = 0.05f)
                .fillMaxWidth()
        )

        // This label is the visible text of the secondary button and also the start of its content
        // description.
        val bottomInfoSecondaryButtonTextId =
            stringResource(id = R.string.car_insert_fragrance_i_dont_see_fragrance_button_label)
        val bottomInfoTitleTextId = stringResource(id = R.string.car_diffuser_insert_fragrance_title)
        val bottomInfoTextId = stringResource(id = R.string.car_diffuser_insert_fragrance_description)

        // Continue is passed with `isEnabled = false` and an empty action. On this step, tapping
        // it does nothing.
        BottomTextAndInfoComponent(
            modifier = Modifier,
            btnDetails = PrimaryButtonDetails(
                buttonDetails = ButtonDetails(
                    text = stringResource(id = R.string.global_continue),
                    action = {},
                    contentDescription = stringResource(id = R.string.cd_global_btn_continue),
                    isEnabled = false,
                )
            ),
            title = bottomInfoTitleTextId,
            text = bottomInfoTextId,
            secondaryBtnDetails = ButtonDetails(
                text = bottomInfoSecondaryButtonTextId,
                action = onIdontSeeFragranceClicked,
                contentDescription = bottomInfoSecondaryButtonTextId + stringResource(id = R.string.cd_global_button_suffix),
                isEnabled = true,
            ),
        )
    }
}

/**
 * The 2.2 font scale previews how the title, description and two buttons fit when system text is
 * enlarged.
 */
@Preview(showBackground = true, fontScale = 2.2f)
@Composable
fun CarInsertFragranceScreenPreview() {
    // `PuraTheme` wraps the screen so theme values such as `PuraTheme.typography` resolve in the
    // preview.
    PuraTheme {
        // The preview uses the `InsertFragrance` state and image data built for
        // `DiffuserModel.PURA_CAR`.
        CarInsertFragranceScreen(
            onIdontSeeFragranceClicked = {},
            currentScreenState = DiffuserFragranceInfoCarScreenState.InsertFragrance,
            diffuserFragranceInfoCarData = DiffuserFragranceInfoCarData(DiffuserModel.PURA_CAR)
        )
    }
}
