// View-binding class for layout/auth_main.xml, written as the view-binding compiler generates it.

package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.daldevio.base.R;

/**
 * View binding of layout auth_main, whose root is a FrameLayout that holds the child-fragment
 * container, another FrameLayout. inflate inflates the layout and hands it to bind. bind looks up
 * container_child_fragment and throws at once when it is missing. getRoot returns the root that
 * bind cast.
 */
public final class AuthMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout containerChildFragment;

  private AuthMainBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout containerChildFragment) {
    this.rootView = rootView;
    this.containerChildFragment = containerChildFragment;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated unattached and added afterwards; the parent still supplies
    // layout parameters, and attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.auth_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthMainBinding bind(@NonNull View rootView) {
    FrameLayout containerChildFragment = rootView.findViewById(R.id.container_child_fragment);
    if (containerChildFragment == null) {
      throw new NullPointerException("Missing required view with ID: container_child_fragment");
    }
    // The cast assumes rootView is the FrameLayout root of auth_main; any other view type throws
    // ClassCastException.
    return new AuthMainBinding((FrameLayout) rootView, containerChildFragment);
  }
}
