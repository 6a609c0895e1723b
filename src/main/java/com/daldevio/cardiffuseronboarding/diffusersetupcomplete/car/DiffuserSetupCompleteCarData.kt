/*
 * Holds per-model data for the car setup-complete screen; the final-complete variant supplies a
 * composable that draws the diffuser picture. getImageComponent returns a lambda that, once
 * invoked in composition, centres the artwork in a full-size Box. PURA_CAR gets a single image,
 * and every other model gets the Pro body with a light ring stacked over it.
 */
package com.daldevio.cardiffuseronboarding.diffusersetupcomplete.car

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.daldevio.base.utility.DiffuserModel

import com.daldevio.base.R.drawable as CarProDrawableRes
import com.daldevio.base.R.string as CarStringRes
import com.daldevio.base.R.drawable as CarV1DrawableRes
import com.daldevio.base.R.drawable as LightRingDrawableRes

/**
 * Open so the data subclass can redeclare it as a constructor property, keeping it in equals,
 * hashCode and copy.
 */
sealed class DiffuserSetupCompleteCarData(
    open val diffuserType: DiffuserModel
) {
    data class DiffuserSetupFinalCompleteCarData(
        override val diffuserType: DiffuserModel
    ) : DiffuserSetupCompleteCarData(diffuserType) {

        /**
         * Returns the drawing as a lambda instead of emitting it, so the caller decides where it
         * appears; diffuserType is read when the lambda runs.
         */
        @Composable
        fun getImageComponent(): @Composable () -> Unit {
            return {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    // Exact match: any other model, including UNKNOWN, falls through to the Pro
                    // artwork.
                    if (diffuserType == DiffuserModel.PURA_CAR) {
                        Image(
                            painter = painterResource(id = CarV1DrawableRes.ic_diffuser_pura_car_v1),
                            contentDescription = stringResource(id = CarStringRes.cd_car_v1_diffuser_image),
                            modifier = Modifier
                                .aspectRatio(.82f)
                                .fillMaxSize(),
                            contentScale = ContentScale.FillBounds
                        )
                    } else {
                        // Both Pro images share the aspect ratio and FillBounds scaling so the
                        // ring lines up with the body; the Box draws later children on top.
                        Image(
                            painter = painterResource(id = CarProDrawableRes.ic_diffuser_pura_car_pro),
                            contentDescription = stringResource(id = CarStringRes.cd_car_pro_diffuser_image),
                            modifier = Modifier
                                .aspectRatio(.86f)
                                .fillMaxSize(),
                            contentScale = ContentScale.FillBounds
                        )

                        // Light ring drawn on top of the diffuser body
                        Image(
                            painter = painterResource(id = LightRingDrawableRes.ic_diffuser_white_light_ring_pura_car_pro),
                            contentDescription = stringResource(id = CarStringRes.cd_car_pro_diffuser_image),
                            modifier = Modifier
                                .aspectRatio(.86f)
                                .fillMaxSize(),
                            contentScale = ContentScale.FillBounds
                        )
                    }
                }
            }
        }
    }
}
