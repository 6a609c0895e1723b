/*
 * Static helpers: a shared zero-length array and a checked cast from Object to LazyLayoutNode.
 */
package unnamed;

public abstract class LazyLayoutEmpty {
    /**
     * A zero-length array cannot change, so one shared instance serves every caller.
     */
    public static final androidx.compose.foundation.lazy.layout.a[] EmptyArray = new androidx.compose.foundation.lazy.layout.a[0];

    public static final androidx.compose.foundation.lazy.layout.a[] getEmptyArray() {
        return EmptyArray;
    }

    public static final LazyLayoutNode getNode(Object obj) {
        return castToNode(obj);
    }

    // Returns null when the object is not a node.
    public static final LazyLayoutNode castToNode(Object obj) {
        // instanceof is false for null, so a null input also yields null.
        if (obj instanceof LazyLayoutNode) {
            return (LazyLayoutNode) obj;
        }
        return null;
    }
}
