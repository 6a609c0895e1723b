package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

/**
 * The diffuser's front shown over the fragrance set-up screen while it opens; it fades out once
 * [onAnimationFinished] (the main screen's splash flag) turns false.
 */
@Composable
fun FragranceSetupSplashScreen(modifier: Modifier, deviceImage: Int, onAnimationFinished: Boolean) {
    AnimatedVisibility(visible = onAnimationFinished, exit = fadeOut()) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Image(painter = painterResource(deviceImage), contentDescription = null, modifier = modifier)
        }
    }
}
