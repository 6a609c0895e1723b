/*
 * Measures an item along an axis: the main-axis length comes from getSize, the cross-axis length
 * from getPackedSize.
 */
package unnamed;

public abstract class AxisSizeUtils {
    /**
     * Vertical reads width; any other orientation reads height.
     */
    public static final int getCrossAxisLength(SizedItem item, AxisOrientation orientation) {
        return orientation == AxisOrientation.Vertical ? PackedSize.getWidth(item.getPackedSize()) : PackedSize.getHeight(item.getPackedSize());
    }

    /**
     * Vertical reads the vertical length of getSize; any other orientation reads the horizontal
     * length.
     */
    public static final int getMainAxisLength(SizedItem item, AxisOrientation orientation) {
        return orientation == AxisOrientation.Vertical ? SizeAxes.verticalLength(item.getSize()) : SizeAxes.horizontalLength(item.getSize());
    }
}
