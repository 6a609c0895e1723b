/*
 * Shows and hides a floating text-selection toolbar anchored to a view through a platform
 * ActionMode. showMenu stores the selection rect and callbacks on one shared callback object, then
 * starts a mode or invalidates the live one so it re-reads them. When the system destroys the
 * mode, the callback clears actionMode, so the next showMenu starts a new one.
 */
package unnamed

import android.view.ActionMode
import android.view.View

class FloatingToolbarController(private val anchorView: View) : SelectionToolbar {

    override var status: SelectionToolbarStatus = SelectionToolbarStatus.Hidden
        private set

    private var actionMode: ActionMode? = null

    /**
     * Reused across shows; its fields are overwritten by every showMenu call.
     */
    internal val textToolbar = ToolbarActionModeCallback(

        onActionModeDestroy = {
            actionMode = null
        }
    )

    override fun hide() {
        status = SelectionToolbarStatus.Hidden

        // Finishing the mode also triggers onActionModeDestroy, which clears actionMode as well.
        actionMode?.finish()
        actionMode = null
    }

    override fun showMenu(selectionGeometry: SelectionRect, onCopy: Function0<Unit>?, onPaste: Function0<Unit>?, onCut: Function0<Unit>?, onSelectAll: Function0<Unit>) {
        textToolbar.rect = selectionGeometry
        textToolbar.onCopyRequested = onCopy
        textToolbar.onCutRequested = onCut
        textToolbar.onPasteRequested = onPaste
        textToolbar.onSelectAllRequested = onSelectAll

        // Start a new action mode only when none is showing; otherwise refresh the current one
        if (actionMode == null) {
            status = SelectionToolbarStatus.Shown

            actionMode = ActionModeStarter.startActionMode(anchorView, FloatingActionModeCallback(textToolbar), 1)
        } else {
            actionMode?.invalidate()
        }
    }
}
