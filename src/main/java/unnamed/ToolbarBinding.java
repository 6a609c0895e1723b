// Data-binding class for layout/toolbar.xml, written as the data-binding compiler generates it.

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
 * Binding for the toolbar layout: it exposes the Toolbar view and declares no variables.
 */
public abstract class ToolbarBinding extends ViewDataBinding {
  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  /**
   * The field count goes to ViewDataBinding, and the toolbar reference is fixed once it is
   * assigned here.
   */
  protected ToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
  }

  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // inflateInternal inflates R.layout.toolbar with the default DataBindingComponent;
    // attachToRoot decides whether the view is added to root.
    return ViewDataBinding.<ToolbarBinding>inflateInternal(inflater, R.layout.toolbar, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the caller must add the view to a hierarchy itself.
    return ViewDataBinding.<ToolbarBinding>inflateInternal(inflater, R.layout.toolbar, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static ToolbarBinding bind(@NonNull View view) {
    // Binds a view already inflated from R.layout.toolbar; the cast holds only for a view from
    // that layout.
    return (ToolbarBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.toolbar);
  }
}
