/*
 * Shows the deliveries web page in a full-height box. View state comes from the view model's
 * deliveries-URL flow, and network observation starts once. Refresh and error-clearing callbacks
 * go back to the view model, whose messages are handled over the screen.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.koin.androidx.compose.koinViewModel

@Composable
fun DeliveriesWebView(viewModel: MarketplaceViewModel = koinViewModel()) {

    // Collection pauses while the lifecycle is below STARTED.
    val viewState: ViewState by viewModel.getDeliveriesUrl().collectAsStateWithLifecycle()
    val dimens = R.dimen.bottom_bar_height
    val bottomToolbarHeight = dimensionResource(dimens)

    // The constant Unit key runs this when it enters the composition, not on each recomposition.
    LaunchedEffect(key1 = Unit) {
        viewModel.observeNetworkState()
    }

    Box(
        modifier = Modifier.fillMaxHeight(),
        contentAlignment = Alignment.TopCenter
    ) {
        // Bottom padding equal to the bottom bar height keeps the page above the bar.
        MarketplaceWebViewScreen(
            viewState = viewState,
            modifier = Modifier.padding(bottom = bottomToolbarHeight),
            onClearErrors = viewModel::onNetworkDisconnected,
            onRefresh = viewModel::reloadUrls
        )
        ViewModelMessageHandler(viewModel = viewModel)
    }
}
