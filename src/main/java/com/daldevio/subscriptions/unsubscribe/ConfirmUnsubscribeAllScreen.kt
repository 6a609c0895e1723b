/*
 * Asks the user to confirm unsubscribing from the whole order, with a title above a Next and
 * Cancel pair. Next collects the product types of the selected subscriptions and passes them, with
 * the order's basic info, to the reasons callback. Cancel calls onDismissRequested, and the top
 * bar's back arrow calls onNavigateBack, so the two exits are kept apart.
 */
package com.daldevio.subscriptions.unsubscribe

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.subscriptions.R
import unnamed.DualButtons

/**
 * Every subscription of the order is to go: the user confirms before the reasons, which take the order and the product
 * types of its subscriptions.
 */
@Composable
fun ConfirmUnsubscribeAllScreen(
    onNavigateToUnsubscribeAllReasons: (UnsubscribeOrderState.BasicOrderInfo, List<String>) -> Unit,
    onNavigateBack: () -> Unit,
    onDismissRequested: () -> Unit,
    unsubscribeOrderViewModel: UnsubscribeOrderViewModel,
) {
    // Collection pauses while the screen is below STARTED. Because state is a delegated local, the
    // Next action reads its value when tapped rather than when the lambda was built.
    val state by unsubscribeOrderViewModel.viewModelState.collectAsStateWithLifecycle()
    // contentPadding is applied before the horizontal padding so that the column clears the top
    // bar.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = { TopNavigationBar(onBackClick = onNavigateBack) },
        containerColor = PuraTheme.colors.background,
    ) { contentPadding ->
        Column(modifier = Modifier.padding(contentPadding).padding(horizontal = PuraTheme.globalDimens.paddingLarge)) {
            Text(text = stringResource(R.string.unsubscribe_all_confirm_title), style = PuraTheme.typography.bodyXLarge)
            // The weighted spacer takes all the height left over in the column, which pins the
            // buttons to the bottom.
            Spacer(modifier = Modifier.weight(1f))
            // mapNotNull drops subscriptions without a product type and keeps repeats. For
            // example, three selected subscriptions where one has no type give a list of two.
            DualButtons(
                primaryButton = ButtonDetails(
                    text = stringResource(R.string.global_stepper_next),
                    action = {
                        val productTypes = state.selectedSubscriptions.mapNotNull { it.subscription.purchase.productType }
                        onNavigateToUnsubscribeAllReasons(state.basicOrderInfo, productTypes)
                    },
                    contentDescription = stringResource(R.string.cd_global_next_btn),
                ),
                secondaryButton = ButtonDetails(
                    text = stringResource(R.string.global_cancel),
                    action = onDismissRequested,
                    contentDescription = stringResource(R.string.cd_global_btn_cancel),
                ),
            )
        }
    }
}
