/*
 * Supplies two fragrance image lambdas with the same Image setup: centered, full width, scaled
 * with Fit, and labelled by the cd_fragrance_image string. The first always draws the
 * unknown-cartridge drawable, while the second draws whatever painter it receives.
 */
package com.daldevio.cardiffuseronboarding.diffuserfragrance.car.refresh

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.DefaultAlpha
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R

/**
 * In the first lambda, the alpha modifier at 0.01f leaves the unknown-cartridge image almost
 * transparent. The image still takes its full-width layout space, because alpha changes only
 * drawing. The Image alpha parameter stays at DefaultAlpha, so the modifier alone sets the fade.
 */
internal object ComposableSingletonsDiffuserFragranceInfoCarDataKt {

    // region Lambda-1
    val `lambda-1`: @Composable (() -> Unit) = {
        Image(
            painter = painterResource(id = R.drawable.ic_unknown_cartridge),
            contentDescription = stringResource(id = R.string.cd_fragrance_image),
            alignment = Alignment.Center,
            modifier = Modifier
                .fillMaxWidth()
                .alpha(alpha = 0.01f),
            contentScale = ContentScale.Fit,
            alpha = DefaultAlpha,
            colorFilter = null
        )
    }
    // endregion

    // region Lambda-2
    val `lambda-2`: @Composable ((Painter) -> Unit) = { painter: Painter ->
        Image(
            painter = painter,
            contentDescription = stringResource(id = R.string.cd_fragrance_image),
            alignment = Alignment.Center,
            modifier = Modifier.fillMaxWidth(),
            contentScale = ContentScale.Fit,
            colorFilter = null
        )
    }
    // endregion
}
