/*
 * Builds the picture area for the car fragrance setup screen from the screen state.
 * getImageComponent returns a composable lambda that captures the given state and puck image URL.
 * When a fragrance has been detected, whether known or unknown, the lambda shows the puck image
 * loaded from the URL, then the fragrance name and brand. Any other state, including null, shows
 * the insert illustration for the stored diffuser model instead.
 */
package com.daldevio.cardiffuseronboarding.diffuserfragrance.car.refresh

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import com.daldevio.base.entities.DiffuserType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.cardiffuseronboarding.diffuserfragrance.car.DiffuserFragranceInfoCarScreenState
import com.daldevio.designsystem.components.DiffuserInsertFragranceImageComponentCar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.AsyncImageWithCustomLoading

import com.daldevio.base.R

data class DiffuserFragranceInfoCarData(
    val diffuserType: DiffuserModel
) {
    @Composable
    fun getImageComponent(
        state: DiffuserFragranceInfoCarScreenState?,
        fragrancePuckURL: String
    ): @Composable () -> Unit {
        return {
            if (state is DiffuserFragranceInfoCarScreenState.UnknownFragranceDetected ||
                state is DiffuserFragranceInfoCarScreenState.FragranceDetected
            ) {
                // The outer check only proves the state is one of two types, so the else branch
                // needs an explicit cast, which cannot fail there.
                val fragranceDetails = if (state is DiffuserFragranceInfoCarScreenState.UnknownFragranceDetected) {
                    state.fragranceDetail
                } else {
                    (state as DiffuserFragranceInfoCarScreenState.FragranceDetected).fragranceDetail
                }
                // A known fragrance gets white text and an unknown one gets black.
                val textColor = if (state is DiffuserFragranceInfoCarScreenState.FragranceDetected) {
                    colorResource(R.color.white)
                } else {
                    colorResource(R.color.black)
                }
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The weight lets the image fill whatever height the two texts leave. The
                    // empty error component shows nothing if loading fails.
                    AsyncImageWithCustomLoading(
                        modifier = Modifier
                            .weight(1f, true)
                            .fillMaxWidth(),
                        imageUrl = fragrancePuckURL,
                        contentDescription = stringResource(R.string.cd_fragrance_image),
                        loadingComponent = {
                            CircularProgressIndicator()
                        },
                        errorComponent = {
                        }
                    ) { painter ->
                        Image(painter = painter, contentDescription = stringResource(R.string.cd_fragrance_image))
                    }
                    // The string is read outside remember because remember's block cannot call
                    // composable functions.
                    val fragranceNameFromDetails = stringResource(R.string.car_diffuser_unknown_fragrance_title)
                    // This is recomputed only when the name changes. For example, an unknown
                    // detail shows the localized unknown-fragrance title instead of its own name.
                    val fragranceName = remember(fragranceDetails.name) {
                        if (fragranceDetails.isUnknown()) fragranceNameFromDetails else fragranceDetails.name
                    }
                    // An unknown fragrance or a null brand gives an empty string. The second Text
                    // and its top padding still take up space.
                    val brandName = remember(fragranceDetails.brand) {
                        if (fragranceDetails.isUnknown()) "" else fragranceDetails.brand ?: ""
                    }

                    Text(
                        text = fragranceName,
                        modifier = Modifier.fillMaxWidth(),
                        color = textColor,
                        textAlign = TextAlign.Center,
                        style = PuraTheme.typography.headerMedium
                    )
                    Text(
                        text = brandName,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = dimensionResource(R.dimen.default_vertical_padding_body)),
                        color = textColor,
                        textAlign = TextAlign.Center,
                        style = PuraTheme.typography.bodyLarge
                    )
                }
            } else {
                // Only PURA_CAR maps to CAR, and every other model maps to CAR_PRO. Both use the
                // same drawable.
                DiffuserInsertFragranceImageComponentCar(
                    diffuserType = if (diffuserType == DiffuserModel.PURA_CAR) DiffuserType.CAR else DiffuserType.CAR_PRO,
                    fragranceRes = R.drawable.ic_diffuser_top_blue_light_ring_pura_car_pro
                )
            }
        }
    }
}
