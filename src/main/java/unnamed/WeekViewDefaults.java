package unnamed;

/**
 * Object that contains all default settings for the week view.
 */
public final class WeekViewDefaults {

    /**
     * A shared instance of this class.
     */
    public static final WeekViewDefaults DEFAULTS = new WeekViewDefaults();

    /**
     * The number of visible days.
     */
    public static final int VisibleDays = 3;
    /**
     * The number of visible hours.
     */
    public static final int VisibleHours = 24;
    /**
     * The minimum height a cell can have in the week view grid.
     */
    private static final float MinCellHeight = DpConverter.toDp(24);

    /**
     * The color used to highlight a day.
     */
    private static final long DayHighlightColor = Color2.copyWithDefaults(Color2.Companion.baseColor(), 0.02F, 0.0F, 0.0F, 0.0F, 14, null);

    /**
     * The format pattern for grid times.
     */
    public static final String GridTimeFormat = "ha";

    /**
     * Computed once when the class loads, so DEFAULTS and every other instance return the same
     * value.
     */
    public final long getDayHighlightColor() {
        return DayHighlightColor;
    }

    /**
     * Holds 24 passed through DpConverter.toDp, fixed at class load.
     */
    public final float getMinCellHeight() {
        return MinCellHeight;
    }
}
