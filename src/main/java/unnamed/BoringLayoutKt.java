/*
 * Static helpers that build a platform BoringLayout and measure whether text qualifies for one,
 * giving null metrics for right-to-left text.
 */
package unnamed;

import android.text.BoringLayout;
import android.text.Layout;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import kotlin.jvm.JvmStatic;

public final class BoringLayoutKt {
   /**
    * Shared instance; both helpers are static and never read it.
    */
   public static final BoringLayoutKt INSTANCE = new BoringLayoutKt();

   @JvmStatic
   public static final BoringLayout createBoringLayout(CharSequence charSequence, TextPaint textPaint, int width, Layout.Alignment alignment, float spacingMult, float spacingAdd, BoringLayout.Metrics metrics, boolean includePad, TextUtils.TruncateAt ellipsize, int ellipsizedWidth) {
      return new BoringLayout(charSequence, textPaint, width, alignment, spacingMult, spacingAdd, metrics, includePad, ellipsize, ellipsizedWidth);
   }

   // Right-to-left text is never treated as boring.
   @JvmStatic
   public static final BoringLayout.Metrics getBoringMetrics(CharSequence charSequence, TextPaint textPaint, TextDirectionHeuristic textDir) {
      // Otherwise null metrics are passed, so isBoring allocates fresh Metrics or returns null
      // when the text does not qualify.
      return textDir.isRtl(charSequence, 0, charSequence.length()) ? null : BoringLayout.isBoring(charSequence, textPaint, (BoringLayout.Metrics)null);
   }
}
