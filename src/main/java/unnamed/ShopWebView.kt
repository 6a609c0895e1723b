/*
 * Renders the shop page from ShopViewModel: the collected URL state feeds
 * MarketplaceWebViewScreen, network loss and reload requests go back to the view model, and its
 * messages are handled on the same screen.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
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
fun ShopWebView(viewModel: ShopViewModel = koinViewModel()) {
    // Collection runs only while the lifecycle is at least STARTED, and each new URL recomposes
    // the screen.
    val shopUrl by viewModel.getShopUrl()
        .collectAsStateWithLifecycle()
    val bottomBarHeight = dimensionResource(R.dimen.bottom_bar_height)

    // Keyed on Unit, so network observation starts once on entering composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.observeNetworkState()
    }

    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        MarketplaceWebViewScreen(
            webState = shopUrl,
            modifier = Modifier.padding(bottom = bottomBarHeight),
            onNetworkDisconnected = viewModel::onNetworkDisconnected,
            onReloadUrls = viewModel::reloadUrls,
        )

        ViewModelMessageHandler(viewModel = viewModel)
    }
}
