/*
 * Resolves a ViewModel of the given class for the calling composable. The store owner defaults to
 * the composition's local owner, failing if none is provided, and the creation extras default to
 * that owner's own.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner

/** Returns an existing [ViewModel] of [modelClass] from the owner or creates a new one. */
@Composable
fun <VM : ViewModel> viewModel(
    modelClass: Class<VM>,
    viewModelStoreOwner: ViewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    },
    key: String? = null,
    factory: ViewModelProvider.Factory? = null,
    extras: CreationExtras = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
        viewModelStoreOwner.defaultViewModelCreationExtras
    } else {
        // Used when the owner has no default factory.
        CreationExtras.Empty
    },
): VM {
    // Converts the Java class to a KClass for obtainViewModel.
    return obtainViewModel(viewModelStoreOwner, modelClass.kotlin, key, factory, extras)
}
