/*
 * Defines two top-level composable lambdas. One fills a ModalSheetScope with the diffuser reset
 * image. The other renders DeviceSetupWallTips with every callback left empty, so its buttons do
 * nothing when tapped.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

/**
 * Content of the wall diffuser setup tips: the reset image of the diffuser.
 */
val contentLambda: @Composable ModalSheetScope.() -> Unit = {
    Box(modifier = Modifier.fillMaxWidth()) {
        // Fit scales the image to its bounds while keeping its aspect ratio. TopEnd anchors it to
        // the top trailing corner, which mirrors in right-to-left layouts.
        Image(
            painter = painterResource(DrawableIds.ic_diffuser_reset_v4),
            contentDescription = stringResource(id = R.string.cd_device_setup_dialog_wall_diffuser_image),
            modifier = Modifier.align(Alignment.TopEnd),
            contentScale = ContentScale.Fit
        )
    }
}

/**
 * Wall tips with no-op click handlers.
 */
val actionsLambda: @Composable () -> Unit = {
    DeviceSetupWallTips(
        onCloseButtonClicked = {},
        onReadSupportArticleClicked = {},
        onAppVersionClicked = {},
        onAppSettingsClicked = {}
    )
}
