/*
 * Singleton Compose ripple style. It reads the current local content color and the Material
 * theme's color, then hands both to RippleColors to get the default ripple color and the ripple
 * alpha values. Both methods share one shape: a composer call keyed by a method-specific constant
 * comes before the work and a matching call comes after it, with a conditional b.S and b.R pair
 * inside.
 */
package unnamed;

import androidx.compose.runtime.Composer;

public final class CompatRippleTheme implements RippleStyle {
    /**
     * The class holds no state, so one shared instance serves every caller.
     */
    public static final CompatRippleTheme INSTANCE = new CompatRippleTheme();

    @Override
    public long defaultColor(Composer composer, int i) {
        composer.W(-1599906584);
        if (androidx.compose.runtime.b.J()) {
            androidx.compose.runtime.b.S(-1599906584, i, -1, "androidx.compose.material.CompatRippleTheme.defaultColor (Ripple.kt:279)");
        }
        long defaultColor = RippleColors.INSTANCE.defaultColor(((ColorValue) composer.o(DefaultProviders.localContentColor())).getPackedValue(), MaterialThemeHolder.INSTANCE.colors(composer, 6).getColor());
        if (androidx.compose.runtime.b.J()) {
            androidx.compose.runtime.b.R();
        }
        composer.Q();
        return defaultColor;
    }

    @Override
    public RippleAlphaValues rippleAlpha(Composer composer, int i) {
        composer.W(112776173);
        if (androidx.compose.runtime.b.J()) {
            androidx.compose.runtime.b.S(112776173, i, -1, "androidx.compose.material.CompatRippleTheme.rippleAlpha (Ripple.kt:286)");
        }
        RippleAlphaValues rippleAlpha = RippleColors.INSTANCE.rippleAlpha(((ColorValue) composer.o(DefaultProviders.localContentColor())).getPackedValue(), MaterialThemeHolder.INSTANCE.colors(composer, 6).getColor());
        if (androidx.compose.runtime.b.J()) {
            androidx.compose.runtime.b.R();
        }
        composer.Q();
        return rippleAlpha;
    }
}
