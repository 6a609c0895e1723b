/*
 * Picks one of two drawables by model. Each gets its own width-to-height ratio, and FillBounds
 * stretches the drawable to exactly fill that box.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R
import com.daldevio.base.utility.DiffuserModel

/**
 * The picture of the car diffuser being set up: the Car Pro for PURA_CAR_PRO, the first car model
 * otherwise.
 */
@Composable
fun CarImageComponent(diffuserModel: DiffuserModel) {
    // Only PURA_CAR_PRO is matched here, so every other model falls through to the V1 picture.
    if (diffuserModel == DiffuserModel.PURA_CAR_PRO) {
        // aspectRatio comes before fillMaxSize, so the box keeps a width-to-height ratio of 0.86
        // and the Pro image is not distorted by the space it is given.
        Image(
            painter = painterResource(id = R.drawable.ic_diffuser_pura_car_pro),
            contentDescription = stringResource(R.string.cd_car_pro_diffuser_image),
            modifier = Modifier.aspectRatio(0.86F).fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )
    } else {
        // A ratio of 0.82 makes this box slightly narrower for its height than the Pro's 0.86.
        Image(
            painter = painterResource(id = R.drawable.ic_diffuser_pura_car_v1),
            contentDescription = stringResource(R.string.cd_car_v1_diffuser_image),
            modifier = Modifier.aspectRatio(0.82F).fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )
    }
}
