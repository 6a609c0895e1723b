/*
 * Picks the creation extras for a ViewModelStoreOwner: the owner's own default extras when it
 * offers a default factory, otherwise CreationExtras.Empty.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

@Composable
internal fun defaultExtras(viewModelStoreOwner: ViewModelStoreOwner): CreationExtras =
  if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
    viewModelStoreOwner.defaultViewModelCreationExtras
  } else {
    CreationExtras.Empty
  }
