package unnamed

import android.view.View

/**
 * Return the [l0c] in the [View] hierarchy for the given view.
 */
public fun View.findOnBackPressedDispatcherOwner(): l0c? {
  // Walks up through parents that are Views and returns the nearest tagged owner, or null if none
  // is found.
  return generateSequence(this) { it.parent as? View }
        .mapNotNull { view: View -> view.getTag(fed.view_tree_on_back_pressed_dispatcher_owner) as? l0c }
           .firstOrNull()
}

/**
 * Set the [l0c] in the [View] tree.
 */
public fun View.setOnBackPressedDispatcherOwner(onBackPressedDispatcherOwner: l0c) {
  setTag(fed.view_tree_on_back_pressed_dispatcher_owner, onBackPressedDispatcherOwner)
}
