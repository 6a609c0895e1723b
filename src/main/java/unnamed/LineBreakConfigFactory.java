/*
 * Returns a new, unconfigured Android LineBreakConfig builder on each call.
 */
package unnamed;

import android.graphics.text.LineBreakConfig;

public abstract class LineBreakConfigFactory {

  public static LineBreakConfig.Builder createBuilder() {
    return new LineBreakConfig.Builder();
  }
}
