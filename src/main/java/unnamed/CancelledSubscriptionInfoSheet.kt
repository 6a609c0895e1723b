package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType
import com.daldevio.subscriptions.R

/** Told once a subscription was cancelled; closing reopens the bay's runtime sheet with fresh data. */
@Composable
fun CancelledSubscriptionInfoSheet(closeBottomSheet: (FragranceControlSheetType) -> Unit) {
    InfoSheet(
        stringResource(R.string.cancelled_subscription_info_title),
        stringResource(R.string.cancelled_subscription_info_body),
        stringResource(R.string.global_close),
    ) { closeBottomSheet(FragranceControlSheetType.FragranceRuntime(forceGetInitialData = true)) }
}
