/*
 * Sets a view's bounds through View.setLeftTopRightBottom until the first NoSuchMethodError. After
 * that, a static flag turns the call into a no-op for every instance.
 */
package unnamed;

import android.view.View;

public abstract class NativeFallbackLayout extends ViewBoundsHelper {

    /**
     * Nothing in this class sets the flag back to true once it is cleared.
     */
    public static boolean nativeLayoutEnabled = true;

    @Override
    public void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        // With the flag cleared, this method returns without touching the view, so its bounds stay
        // as they were.
        if(NativeFallbackLayout.nativeLayoutEnabled) {
            try {
                NativeFallbackLayout.NativeLayoutApi.setLeftTopRightBottom(view, left, top, right, bottom);
            }
            catch(NoSuchMethodError e) {
                // The platform lacks the method; stop trying
                NativeFallbackLayout.nativeLayoutEnabled = false;
            }
        }
    }

    public abstract static class NativeLayoutApi {
        public static void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
            view.setLeftTopRightBottom(left, top, right, bottom);
        }
    }
}
