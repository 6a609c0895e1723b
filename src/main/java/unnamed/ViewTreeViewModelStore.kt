package unnamed

import android.view.View
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Returns the [ViewModelStoreOwner] set on this view or the nearest ancestor that has one.
 */
fun View.findViewTreeViewModelStoreOwner(): ViewModelStoreOwner? =
    generateSequence(this) {
        // The walk ends at the first parent that is not a View, so the search covers only this
        // view's tree.
        it.parent as? View
    }
        .mapNotNull {
            it.getTag(R.id.view_tree_view_model_store_owner) as? ViewModelStoreOwner
        }
        .firstOrNull()

/**
 * Set the [ViewModelStoreOwner] associated with this [View].
 *
 */
fun View.setViewTreeViewModelStoreOwner(viewModelStore: ViewModelStoreOwner?) {
    // Passing null clears this view's owner, so lookups fall through to ancestors.
    setTag(R.id.view_tree_view_model_store_owner, viewModelStore)
}
