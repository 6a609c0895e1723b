/*
 * Holds fixed handle dimensions and an accessibility key, plus helpers that decide whether a
 * handle sits at the start of a selection from a Rect2 direction value and boolean flags.
 */
package unnamed;

public abstract class SelectionHandles {

    private static final float HandleWidth = DpConverter.of(25);

    private static final float HandleHeight = DpConverter.of(25);

    public static final AccessibilityKey handleInfo = new AccessibilityKey("SelectionHandleInfo", null, 2, null);

    public static final long adjustOffset(long j) {
        // Moves the point up by 1 along y and keeps x, so an offset packed from (10, 20) comes
        // back as (10, 19).
        return OffsetKt.offsetOf(Offset.getX(j), Offset.getY(j) - 1.0f);
    }

    public static final float getHandleHeight() {
        return HandleHeight;
    }

    public static final float getHandleWidth() {
        return HandleWidth;
    }

    public static final AccessibilityKey getHandleInfo() {
        return handleInfo;
    }

    public static final boolean isStartHandle(Rect2 rect2, boolean z) {
        // True for Ltr with z false or for Rtl with z true; every other combination gives false.
        return (rect2 == Rect2.Ltr && !z) || (rect2 == Rect2.Rtl && z);
    }

    public static final boolean isHandleOnStart(boolean z, Rect2 rect2, boolean z2) {
        // With z true the result equals isStartHandle, with z false its negation. For example, z
        // false with Ltr and z2 false gives false.
        return z ? isStartHandle(rect2, z2) : !isStartHandle(rect2, z2);
    }
}
