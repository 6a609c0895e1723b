/*
 * A standalone lifecycle, ViewModel store, saved-state and back-press owner for views that lack
 * these in their tree. attachOwners fills each missing owner on a view, preferring the one found
 * from the activity's decor view and falling back to this holder. initializeOwners must run first
 * so this holder is already RESUMED and restored whenever it is handed out; attachOwners calls it
 * itself.
 */
package unnamed

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.OnBackPressedDispatcher
import androidx.activity.OnBackPressedDispatcherOwner
import androidx.activity.findViewTreeOnBackPressedDispatcherOwner
import androidx.activity.setViewTreeOnBackPressedDispatcherOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.findViewTreeSavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner

class ViewTreeOwnersHolder : LifecycleOwner, ViewModelStoreOwner, SavedStateRegistryOwner, OnBackPressedDispatcherOwner {
    private val lifecycleRegistry = LifecycleRegistry(this)
    private val savedStateController = SavedStateRegistryController.create(this)
    /**
     * Kept empty, so the restore in initializeOwners starts from no saved state.
     */
    private val savedStateBundle = Bundle()

    override val viewModelStore: ViewModelStore = ViewModelStore()
    override val savedStateRegistry: SavedStateRegistry
        get() = savedStateController.savedStateRegistry
    /**
     * Called only when no enabled callback takes the back press, and it does nothing.
     */
    override val onBackPressedDispatcher: OnBackPressedDispatcher = OnBackPressedDispatcher { onBackPressedFallback() }
    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    // Fallback back press handler
    private fun onBackPressedFallback() {
    }

    fun attachOwners(view: ViewGroup, activity: Activity) {
        // Initialize owners if not already done
        initializeOwners()

        // Owners are looked up from the decor view, whose lookup walks up from there, not from the
        // target view.
        val decorView = activity.window.decorView
        fun resolveLifecycleOwner(): LifecycleOwner? {
            return decorView.findViewTreeLifecycleOwner()
        }

        fun resolveViewModelStoreOwner(): ViewModelStoreOwner? {
            return decorView.findViewTreeViewModelStoreOwner()
        }

        fun resolveSavedStateRegistryOwner(): SavedStateRegistryOwner? {
            return decorView.findViewTreeSavedStateRegistryOwner()
        }

        fun resolveOnBackPressedDispatcherOwner(): OnBackPressedDispatcherOwner? {
            return decorView.findViewTreeOnBackPressedDispatcherOwner()
        }

        // Attach lifecycle owner
        if (view.findViewTreeLifecycleOwner() == null) {
            // Each owner is resolved on its own, so a view can end up with the activity's
            // lifecycle but this holder's ViewModel store, or any other mix.
            view.setViewTreeLifecycleOwner(resolveLifecycleOwner() ?: this)
        }

        // Attach view model store owner
        if (view.findViewTreeViewModelStoreOwner() == null) {
            view.setViewTreeViewModelStoreOwner(resolveViewModelStoreOwner() ?: this)
        }

        // Attach saved state registry owner
        if (view.findViewTreeSavedStateRegistryOwner() == null) {
            view.setViewTreeSavedStateRegistryOwner(resolveSavedStateRegistryOwner() ?: this)
        }

        // Attach on back pressed dispatcher owner
        if (view.findViewTreeOnBackPressedDispatcherOwner() == null) {
            view.setViewTreeOnBackPressedDispatcherOwner(resolveOnBackPressedDispatcherOwner() ?: this)
        }
    }

    fun initializeOwners() {
        // The restored flag makes later calls no-ops. performRestore runs while the lifecycle is
        // still INITIALIZED, before ON_CREATE, as the saved-state library requires.
        if (!savedStateController.savedStateRegistry.isRestored) {
            // Perform initial restore
            savedStateController.performRestore(savedStateBundle)

            // Move to RESUMED state to make owners functional
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
            // Moving straight to ON_RESUME passes through STARTED, and observers receive each step
            // in order.
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        }
    }
}
