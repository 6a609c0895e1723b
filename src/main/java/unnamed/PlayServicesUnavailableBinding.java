// View-binding class for layout/play_services_unavailable.xml, written as the view-binding compiler generates it.

package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.daldevio.base.R;

/**
 * Holds the root LinearLayout of the Play-services-unavailable layout together with its title and
 * message TextViews.
 */
public final class PlayServicesUnavailableBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView message;

  private PlayServicesUnavailableBinding(@NonNull LinearLayout rootView, @NonNull TextView title, @NonNull TextView message) {
    this.rootView = rootView;
    this.title = title;
    this.message = message;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayServicesUnavailableBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so no parent layout params are applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayServicesUnavailableBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attach false and then added by hand, so root stays the
    // inflated layout that bind receives. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.play_services_unavailable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayServicesUnavailableBinding bind(@NonNull View rootView) {
    // Each required id is checked. A missing title or message throws a NullPointerException naming
    // the id rather than leaving a null field.
    TextView title = rootView.findViewById(R.id.title);
    if (title == null) {
      throw new NullPointerException("Missing required view with ID: title");
    }
    TextView message = rootView.findViewById(R.id.message);
    if (message == null) {
      throw new NullPointerException("Missing required view with ID: message");
    }
    // The root is cast to LinearLayout, so a layout whose root is any other view type fails here
    // with a ClassCastException.
    return new PlayServicesUnavailableBinding((LinearLayout) rootView, title, message);
  }
}
