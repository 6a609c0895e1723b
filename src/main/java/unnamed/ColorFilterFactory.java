/*
 * Builds a blend ColorFilter with e81.a.a on API 29 and later, and otherwise a
 * PorterDuffColorFilter from ag2.j(color) and vi.c(blendMode).
 */
package unnamed;

import android.graphics.ColorFilter;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;

public abstract class ColorFilterFactory {
    public static final ColorFilter toColorFilter(xf2 filter) {
        return filter.a();
    }

    public static final ColorFilter createBlendColorFilter(long color, int blendMode) {
        return Build.VERSION.SDK_INT >= 29 ? e81.a.a(color, blendMode) : new PorterDuffColorFilter(ag2.j(color), vi.c(blendMode));
    }
}
