/*
 * Extends ImageHolder with one accessor that returns an Android Drawable.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public interface DrawableProvider extends ImageHolder {
  Drawable getDrawable();
}
