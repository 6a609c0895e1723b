package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R

/**
 * Each lambda is a val in an object, so it is created once and the same instance is reused on
 * every composition.
 */
internal object DeviceUprightSingletons {
    // Content of the outlined close button
    val closeButtonContent: @Composable RowScope.() -> Unit = @Composable {
        ButtonText(text = stringResource(R.string.global_close))
    }

    /**
     * Takes no parameters, so it always shows the same image and text.
     */
    val descriptionContent: @Composable () -> Unit = @Composable {
        DeviceUprightInfoContent(
            onBackClick = {}, // Back click does nothing here
            imageId = DrawableIds.ic_diffuser_back_v4, // Specific device icon
            informationDescId = R.string.device_upright_info_description_v4, // Specific information text
        )
    }
}
