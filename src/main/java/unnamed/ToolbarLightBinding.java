// Data-binding class for layout/toolbar_light.xml, written as the data-binding compiler generates it.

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
 * Binding for the light toolbar layout: it holds only the Toolbar view and declares no variables.
 */
public abstract class ToolbarLightBinding extends ViewDataBinding {
  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  /**
   * The field count goes to ViewDataBinding, and the final toolbar field keeps the view for the
   * binding's lifetime.
   */
  protected ToolbarLightBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
  }

  @NonNull
  public static ToolbarLightBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates R.layout.toolbar_light through inflateInternal with the default component;
    // attachToRoot controls whether the view joins root.
    return ViewDataBinding.<ToolbarLightBinding>inflateInternal(inflater, R.layout.toolbar_light, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ToolbarLightBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the view is returned detached and the caller adds it.
    return ViewDataBinding.<ToolbarLightBinding>inflateInternal(inflater, R.layout.toolbar_light, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static ToolbarLightBinding bind(@NonNull View view) {
    // Binds a view inflated from R.layout.toolbar_light; the cast holds only for a view from that
    // layout.
    return (ToolbarLightBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.toolbar_light);
  }
}
