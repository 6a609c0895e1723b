/*
 * Holds a diffuser model and a modifier, and builds a composable that draws the matching diffuser
 * picture centered in a Box sized by that modifier. getImageComponent only returns the lambda, and
 * the caller invokes it during composition to emit the images.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

data class DiffuserSetNameCarData(
    val diffuserType: DiffuserModel,
    val imageModifier: Modifier
) {

    @Composable
    fun getImageComponent() = @Composable {
        // Only PURA_CAR gets the v1 picture; every other model falls into the Pro branch.
        if (diffuserType == DiffuserModel.PURA_CAR) {
            Box(modifier = imageModifier, contentAlignment = Alignment.Center) {
                // aspectRatio is width over height, so at 164 pixels wide this image is laid out
                // 200 pixels tall.
                Image(
                    painter = painterResource(DrawableIds.ic_diffuser_pura_car_v1),
                    contentDescription = stringResource(ContentDescriptionResources.cd_car_v1_diffuser_image),
                    modifier = Modifier.aspectRatio(0.82f).fillMaxWidth(),
                    contentScale = mr3.a_4.b()
                )
            }
        } else {
            // The Pro image is drawn with its light ring layered on top.
            Box(modifier = imageModifier, contentAlignment = Alignment.Center) {
                Image(
                    painter = painterResource(CarProDrawableIds.ic_diffuser_pura_car_pro),
                    contentDescription = stringResource(ContentDescriptionResources.cd_car_pro_diffuser_image),
                    modifier = Modifier.aspectRatio(0.86f).fillMaxWidth(),
                    contentScale = mr3.a_4.b()
                )
                // Declared after the Pro body in the same Box, so it draws above it; both use
                // ratio 0.86 and fill the width, so their bounds coincide.
                Image(
                    painter = painterResource(id = DrawableIds.ic_diffuser_blue_light_ring_pura_car_pro),
                    contentDescription = stringResource(ContentDescriptionResources.cd_car_pro_diffuser_image),
                    modifier = Modifier.aspectRatio(0.86f).fillMaxWidth(),
                    contentScale = mr3.a_4.b()
                )
            }
        }
    }

}
