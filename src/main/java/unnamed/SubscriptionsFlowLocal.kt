package unnamed

import androidx.compose.runtime.compositionLocalOf
import com.daldevio.subscriptions.SubscriptionsFlow

/** The subscriptions flow the screens below run in; the app's main screen provides NATIVE_SUBSCRIPTIONS, the control screens EASY_REPLENISH. */
val SubscriptionsFlowLocal = compositionLocalOf { SubscriptionsFlow.NATIVE_SUBSCRIPTIONS }
