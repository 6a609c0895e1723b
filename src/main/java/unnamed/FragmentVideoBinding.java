// Data-binding class for layout/fragment_video.xml, written as the data-binding compiler generates it.

package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.daldevio.base.R;

/**
 * Abstract binding for the video layout with no variables; its only exposed view is a media3
 * PlayerView.
 */
public abstract class FragmentVideoBinding extends ViewDataBinding {
  /**
   * Final reference taken from slot 1 of mapBindings, which the implementations fill through the
   * player_view id.
   */
  @NonNull
  public final androidx.media3.ui.PlayerView playerView;

  protected FragmentVideoBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.media3.ui.PlayerView playerView) {
    super(_bindingComponent, _root, _localFieldCount);
    // Set once here, so playerView can be read right after inflate.
    this.playerView = playerView;
  }

  @NonNull
  public static FragmentVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Two implementations exist for this layout; which one comes back depends on the tag of the
    // inflated root.
    return ViewDataBinding.<FragmentVideoBinding>inflateInternal(inflater, R.layout.fragment_video, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<FragmentVideoBinding>inflateInternal(inflater, R.layout.fragment_video, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentVideoBinding bind(@NonNull View view) {
    // The cast assumes view is the root of fragment_video.
    return (FragmentVideoBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_video);
  }
}
