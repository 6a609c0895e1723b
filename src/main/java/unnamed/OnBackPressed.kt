/*
 * Registers a lambda as an OnBackPressedCallback on the dispatcher and returns that callback, so
 * callers can later toggle or remove it.
 */
package unnamed

import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import androidx.lifecycle.LifecycleOwner

fun OnBackPressedDispatcher.addBackCallback(
    owner: LifecycleOwner? = null,
    enabled: Boolean = true,
    onBackPressed: OnBackPressedCallback.() -> Unit
) = object : OnBackPressedCallback(enabled) {
    override fun handleOnBackPressed() {
        onBackPressed()
    }
}.also { callback ->
    if (owner != null) {
        this.addCallback(owner, callback)
    } else {
        this.addCallback(callback)
    }
}
