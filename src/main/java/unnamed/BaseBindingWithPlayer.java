/*
 * Abstract data-binding base that hands its first three arguments to BindingBase and keeps the
 * layout's FrameLayout and PlayerView as final fields for subclasses.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import androidx.media3.ui.PlayerView;

public abstract class BaseBindingWithPlayer extends BindingBase {
    public final FrameLayout frameLayout;
    public final PlayerView playerView;

    public BaseBindingWithPlayer(Object obj, View view, int binding, FrameLayout frameLayout2, PlayerView playerView2) {
        super(obj, view, binding);
        frameLayout = frameLayout2;
        playerView = playerView2;
    }
}
