/*
 * Shows the deliveries web page from the view model's deliveries state, padded by the bottom bar
 * height, and starts network observation on entry.
 */
package com.daldevio.android.marketplace.deliveries

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.android.marketplace.common.MarketplaceViewModel
import com.daldevio.android.marketplace.common.MarketplaceWebViewScreen
import com.daldevio.baseui.utility.ViewModelMessageHandler

import org.koin.compose.viewmodel.koinViewModel

@Composable
fun DeliveriesWebView(
	viewModel: MarketplaceViewModel = koinViewModel()
) {
	// Collection pauses while the lifecycle is below STARTED, and reading state.value below makes
	// this recompose on each new state.
	val state = viewModel.deliveriesWebViewUiState.collectAsStateWithLifecycle()
	val bottomPadding = dimensionResource(unnamed.R.dimen.bottom_bar_height)

	// Keyed on Unit, so it runs when this enters composition and not on every recomposition.
	LaunchedEffect(Unit) {
		viewModel.startNetworkConnectionObservation()
	}

	Box(
		modifier = Modifier.fillMaxSize(),
		contentAlignment = Alignment.TopStart
	) {
		// Disconnect and reload events are handed back to the view model as method references.
		MarketplaceWebViewScreen(
			state.value,
			Modifier.padding(bottom = bottomPadding),
			viewModel::onNetworkDisconnected,
			viewModel::reloadUrls
		)

		// 사용자 메시지 처리
		ViewModelMessageHandler(viewModel)
	}
}
