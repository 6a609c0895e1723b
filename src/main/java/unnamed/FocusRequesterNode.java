package unnamed;

import androidx.compose.ui.Modifier;

/**
 * Registration follows attachment: it is added after super.I1 and removed before super.J1, so it
 * holds only while the node is attached.
 */
public final class FocusRequesterNode extends Modifier.c implements FocusRequesterModifierNode {
    public androidx.compose.ui.focus.l focusState;

    public FocusRequesterNode(androidx.compose.ui.focus.l focusState) {
        this.focusState = focusState;
    }

    // Registers this node with its requester once attached.
    @Override
    public void I1() {
        super.I1();
        this.focusState.e().b(this);
    }

    // Unregisters this node from its requester before detaching.
    @Override
    public void J1() {
        this.focusState.e().w(this);
        super.J1();
    }

    public final androidx.compose.ui.focus.l getFocusState() {
        return this.focusState;
    }

    public final void setFocusState(androidx.compose.ui.focus.l lVar) {
        this.focusState = lVar;
    }
}
