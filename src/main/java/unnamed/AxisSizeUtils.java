package unnamed;

public abstract class AxisSizeUtils {
    /**
     * Vertical reads height; any other orientation reads width.
     */
    public static final int getCrossAxisLength(SizedItem item, AxisOrientation orientation) {
        return orientation == AxisOrientation.Vertical ? PackedSize.getHeight(item.getPackedSize()) : PackedSize.getWidth(item.getPackedSize());
    }

    public static final int getMainAxisLength(SizedItem item, AxisOrientation orientation) {
        // Vertical uses the vertical length; any other orientation uses the horizontal length.
        return orientation == AxisOrientation.Vertical ? SizeAxes.verticalLength(item.getSize()) : SizeAxes.horizontalLength(item.getSize());
    }
}
