/*
 * Holds shared composable lambdas for a connection-issue screen: a full-width, centered diffuser
 * image, the try-again and learn-more button labels that run inside FilledButtonScope, and a
 * preview of ConnectionIssuePlusContent. Because they are object properties, every caller gets the
 * same lambda instance.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R

object ConnectionIssuePlusSingletons {
    /**
     * ContentScale.FillWidth scales the drawable to the full width and keeps its aspect ratio, so
     * its height follows the width.
     */
    val diffuserImage: @Composable () -> Unit = {
        Image(
            painter = painterResource(ONBOARDING_DRAWABLES.ic_plus_diffuser_with_phone_bluetooth),
            contentDescription = stringResource(STRINGS.cd_device_setup_diffuser_with_phone_image),
            modifier = Modifier.fillMaxWidth(),
            alignment = Alignment.Center,
            contentScale = ContentScale.FillWidth
        )
    }

    val tryAgainText: @Composable FilledButtonScope.() -> Unit = {
        ButtonText(stringResource(R.string.global_try_again))
    }

    val learnMoreText: @Composable FilledButtonScope.() -> Unit = {
        UnderlinedButtonTextNew(stringResource(STRINGS.learn_more_btn_text))
    }

    val previewContent: @Composable () -> Unit = {
        ConnectionIssuePlusContent(
            "Unable to connect to diffuser",
            "Please make sure you have enabled bluetooth permissions and your phone is within a 5 foot range of your device, \u2028and try again.",
            {},
            {},
            {}
        )
    }
}
