/*
 * Shows the shop web page from the view model's shop state, padded so content clears the bottom
 * bar, and starts network observation on entry.
 */
package com.daldevio.android.marketplace.shop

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
fun ShopWebView(
	viewModel: MarketplaceViewModel = koinViewModel(),
) {
	// Collection pauses while the lifecycle is below STARTED, and each new shop state triggers
	// recomposition through state.value.
	val state = viewModel.shopWebViewUiState.collectAsStateWithLifecycle()
	val bottomPadding = dimensionResource(unnamed.R.dimen.bottom_bar_height)

	// Runs once per entry into composition; leaving and re-entering starts observation again.
	LaunchedEffect(Unit) {
		viewModel.startNetworkConnectionObservation()
	}

	Box(
		modifier = Modifier.fillMaxSize(),
		contentAlignment = Alignment.TopStart
	) {
		// The Box stacks the message handler over this screen, both aligned to the top start.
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
