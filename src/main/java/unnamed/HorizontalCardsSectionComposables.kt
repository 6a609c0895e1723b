/*
 * Supplies two composable lambdas for a horizontal cards section. One draws a loading background
 * tinted with a discover-screen color resource. The other draws an error icon, sized from a
 * dimension resource, with a no-internet content description.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

/**
 * Both values are composable lambdas with a receiver, called with a state argument; neither body
 * reads that argument, so output depends only on resources.
 */
internal object HorizontalCardsSectionComposables {
    //region Loading Placeholder
    val LoadingPlaceholder: @Composable ue1.(i38.b) -> Unit = {
        LoadingBackground(
            colorResource(R.color.discover_screen_loading_background),
        )
    }
    //endregion

    //region Error Placeholder
    val ErrorPlaceholder: @Composable ue1.(i38.a) -> Unit = {
        Image(
            painter = painterResource(R.drawable.ic_error),
            contentDescription = stringResource(R.string.no_internet_connection_content_description),
            modifier =
                Modifier.size(
                    dimensionResource(R.dimen.no_internet_connection_icon_size),
                ),
        )
    }
    //endregion
}
