/*
 * Maps a DiffuserModel to the text, images and layout values that the car diffuser setup-complete
 * screens show. Each subclass of the sealed class chooses its values by checking whether
 * diffuserType equals DiffuserModel.PURA_CAR, and every other model gets the pro resources. Plain
 * fields are computed once, when the object is constructed. The final-complete image is instead a
 * composable lambda that must be invoked inside composition.
 */
package com.daldevio.cardiffuseronboarding.diffusersetupcomplete.car.refresh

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
import com.daldevio.cardiffuseronboarding.R

/**
 * Each data class overrides diffuserType, so the model takes part in that subclass's equals,
 * hashCode and copy.
 */
sealed class DiffuserSetupCompleteCarData(open val diffuserType: DiffuserModel) {

    data class DiffuserManualControlCarData(override val diffuserType: DiffuserModel) :
        DiffuserSetupCompleteCarData(diffuserType) {
        /**
         * Only PURA_CAR gets the v1 text. Any other DiffuserModel value falls through to the pro
         * description.
         */
        val infoTextID: Int = if (diffuserType == DiffuserModel.PURA_CAR) R.string.car_v1_diffuser_manual_control_description
        else R.string.car_pro_diffuser_manual_control_description_refresh
        val diffuserTopImageID: Int =
            if (diffuserType == DiffuserModel.PURA_CAR) R.drawable.ic_diffuser_top_pura_car_v1
            else R.drawable.ic_diffuser_top_pura_car_pro
        val imageContentDescription: Int =
            if (diffuserType == DiffuserModel.PURA_CAR) R.string.cd_car_v1_diffuser_image
            else R.string.cd_car_pro_diffuser_image
        /**
         * Both branches hold four entries in the same order: full ring, medium intensity ring,
         * subtle intensity ring, then 0, which is not a drawable ID. Code that indexes by position
         * sees the same length for either model.
         */
        val imageList: List<Int> =
            if (diffuserType == DiffuserModel.PURA_CAR) listOf(
                R.drawable.ic_diffuser_top_white_light_ring_pura_car_v1,
                R.drawable.ic_diffuser_top_white_light_medium_intensity_ring_pura_car_v1,
                R.drawable.ic_diffuser_top_white_light_subtle_intensity_ring_pura_car_v1,
                0
            )
            else listOf(
                R.drawable.ic_diffuser_top_white_light_ring_pura_car_pro,
                R.drawable.ic_diffuser_top_white_light_medium_intensity_ring_pura_car_pro,
                R.drawable.ic_diffuser_top_white_light_subtle_intensity_ring_pura_car_pro,
                0
            )
        /**
         * This is a width-to-height ratio. For example, 0.94 on a 300dp wide image gives a height
         * of about 319dp.
         */
        val imageAspectRatio: Float =
            if (diffuserType == DiffuserModel.PURA_CAR) 0.94f
            else 0.86f
    }

    data class DiffuserSetupFinalCompleteCarData(override val diffuserType: DiffuserModel) :
        DiffuserSetupCompleteCarData(diffuserType) {

        val imageComponent: @Composable () -> Unit
            @Composable get() = {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    // The v1 model draws a single image at ratio 0.82.
                    if (diffuserType == DiffuserModel.PURA_CAR) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_diffuser_pura_car_v1),
                            contentDescription = stringResource(R.string.cd_car_v1_diffuser_image),
                            modifier = Modifier
                                .aspectRatio(0.82F)
                                .fillMaxSize(),
                            contentScale = ContentScale.FillBounds
                        )
                    } else {
                        Image(
                            painter = painterResource(id = R.drawable.ic_diffuser_pura_car_pro),
                            contentDescription = stringResource(R.string.cd_car_pro_diffuser_image),
                            modifier = Modifier
                                .aspectRatio(0.86F)
                                .fillMaxSize(),
                            contentScale = ContentScale.FillBounds
                        )
                        // A Box paints later children over earlier ones, so this light ring lies
                        // on top of the pro body drawn above. Both images use the same ratio and
                        // alignment.
                        Image(
                            painter = painterResource(id = R.drawable.ic_diffuser_white_light_ring_pura_car_pro),
                            contentDescription = stringResource(R.string.cd_car_pro_diffuser_image),
                            modifier = Modifier
                                .aspectRatio(0.86F)
                                .fillMaxSize(),
                            contentScale = ContentScale.FillBounds
                        )
                    }
                }
            }
    }

    data class DiffuserSafetyMessageCarData(override val diffuserType: DiffuserModel) :
        DiffuserSetupCompleteCarData(diffuserType) {
        /**
         * Picks the background drawable for the safety message screen, again using the v1 asset
         * only for PURA_CAR.
         */
        val screenBgImage: Int =
            if (diffuserType == DiffuserModel.PURA_CAR) R.drawable.ic_diffuser_safety_message_bg_car_v1_new
            else R.drawable.ic_diffuser_safety_message_bg_car_pro_new
    }
}
