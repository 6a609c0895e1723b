// Data-binding class for layout/permissions.xml, written as the data-binding compiler generates it.

package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.daldevio.android.R;

/**
 * Abstract base that the layout's implementation extends. It holds the included toolbar binding
 * and the two bindable variables, and leaves setting the variables and applying them to views to
 * the subclass.
 */
public abstract class PermissionsBinding extends ViewDataBinding {
  @NonNull
  public final ToolbarBinding toolbarLayout;

  /**
   * Written only by the subclass setters. The getters below return the last value set, or null
   * before any set.
   */
  @Bindable
  protected PermissionViewModel mViewModel;

  @Bindable
  protected PermissionActionHandler mHandler;

  /**
   * _localFieldCount is the number of observable slots the subclass tracks; PermissionsBindingImpl
   * passes 4, one for each permission status.
   */
  protected PermissionsBinding(Object _bindingComponent, View _root, int _localFieldCount, ToolbarBinding toolbarLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbarLayout = toolbarLayout;
  }

  public abstract void setViewModel(@Nullable PermissionViewModel viewModel);

  @Nullable
  public PermissionViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setHandler(@Nullable PermissionActionHandler handler);

  @Nullable
  public PermissionActionHandler getHandler() {
    return mHandler;
  }

  @NonNull
  public static PermissionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates the permissions layout through the default binding component. attachToRoot keeps
    // its LayoutInflater meaning.
    return ViewDataBinding.<PermissionsBinding>inflateInternal(inflater, R.layout.permissions, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PermissionsBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<PermissionsBinding>inflateInternal(inflater, R.layout.permissions, null, false, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Binds a view already inflated from the permissions layout instead of inflating a new one.
   */
  public static PermissionsBinding bind(@NonNull View view) {
    return (PermissionsBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.permissions);
  }
}
