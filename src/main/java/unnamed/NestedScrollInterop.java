package unnamed;

import androidx.compose.ui.input.nestedscroll.NestedScrollConnection;

public abstract class NestedScrollInterop {
    /**
     * Wraps the given connection and parent in a [NestedScrollAdapter].
     */
    public static final CoroutineHandle createConnection(NestedScrollConnection connection, NestedScrollParent parent) {
        // Each call returns a new adapter, so separate connections never share one instance.
        return new NestedScrollAdapter(connection, parent);
    }
}
