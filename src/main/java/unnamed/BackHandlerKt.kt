package unnamed

import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalLifecycleOwner

@Composable
fun BackHandler(
    enabled: Boolean = true,
    onBack: () -> Unit
) {
    // The callback is created once, so it reads onBack through this state to call the latest
    // lambda without being rebuilt.
    val currentOnBack by rememberUpdatedState(onBack)

    // On every successful composition, update the callback with the `enabled` value
    // to tell `backCallback` whether back events should be intercepted or not
    val backCallback = remember {
        // This only sets the starting enabled state; later changes arrive through the SideEffect
        // below.
        object : OnBackPressedCallback(enabled) {
            // Always invokes the latest `onBack` lambda
            override fun handleOnBackPressed() {
                currentOnBack()
            }
        }
    }

    // The side effect is called whenever there's a recomposition to ensure
    // the callback's enabled state is up to date
    SideEffect {
        backCallback.isEnabled = enabled
    }


    // Composing this without a provided dispatcher owner throws IllegalStateException.
    val backDispatcher = checkNotNull(LocalOnBackPressedDispatcherOwner.current) {
        "No OnBackPressedDispatcherOwner was provided via LocalOnBackPressedDispatcherOwner"
    }.onBackPressedDispatcher

    // The callback is registered against this lifecycle, so it only receives back events while the
    // lifecycle is at least STARTED.
    val lifecycleOwner = LocalLifecycleOwner.current

    // Whenever there's a new dispatcher or lifecycleOwner update the
    // `backCallback` to manage the system's back button. When these
    // values change, the previous disposable effect will dispose,
    // the back callback will be removed, and then we'll create a
    // new one and attach it to the new back dispatcher and lifecycle
    // owner.
    DisposableEffect(lifecycleOwner, backDispatcher) {

        // Add callback to the backDispatcher
        backDispatcher.addCallback(lifecycleOwner, backCallback)

        // Remove callback when we leave the current composition
        onDispose {
            backCallback.remove()
        }
    }
}
