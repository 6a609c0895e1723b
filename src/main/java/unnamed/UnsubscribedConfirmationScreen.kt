package unnamed

import androidx.compose.runtime.Composable

/** The unsubscribe flow's last step: the cancelled-subscription sheet; closing it is [onSuccess]. */
@Composable
fun UnsubscribedConfirmationScreen(onSuccess: () -> Unit) {
    CancelledSubscriptionInfoSheet { onSuccess() }
}
