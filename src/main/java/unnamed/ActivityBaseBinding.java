// Data-binding class for layout/activity_base.xml, written as the data-binding compiler generates it.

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
 * Holds the three views of layout activity_base that have ids: a logs container, its text view and
 * a hide control. The inflate overloads inflate the layout through ViewDataBinding with the
 * default binding component. bind wraps a view that is already inflated, and its cast relies on
 * that view being the root of activity_base. ActivityBaseBindingImpl fills the fields from the
 * view array it maps.
 */
public abstract class ActivityBaseBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView hideLogContainer;

  @NonNull
  public final android.widget.LinearLayout logsContainer;

  @NonNull
  public final android.widget.TextView logsTv;

  protected ActivityBaseBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView hideLogContainer, android.widget.LinearLayout logsContainer, android.widget.TextView logsTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.hideLogContainer = hideLogContainer;
    this.logsContainer = logsContainer;
    this.logsTv = logsTv;
  }

  @NonNull
  public static ActivityBaseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the new view is added to root; with false, root is only used for
    // layout parameters.
    return ViewDataBinding.<ActivityBaseBinding>inflateInternal(inflater, R.layout.activity_base, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityBaseBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the caller adds the returned root itself.
    return ViewDataBinding.<ActivityBaseBinding>inflateInternal(inflater, R.layout.activity_base, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityBaseBinding bind(@NonNull View view) {
    return (ActivityBaseBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_base);
  }
}
