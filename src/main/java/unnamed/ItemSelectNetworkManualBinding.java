// Data-binding class for layout/item_select_network_manual.xml, written as the data-binding compiler generates it.

package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.daldevio.homeonboarding.R;

/**
 * Abstract side of the binding. It declares the one layout variable, `view`, and the factory
 * methods. ItemSelectNetworkManualBindingImpl holds the root TextView and turns the variable into
 * a click listener.
 */
public abstract class ItemSelectNetworkManualBinding extends ViewDataBinding {
  /**
   * Written by the Impl's setView and read by its executeBindings. It stays null until a presenter
   * is set.
   */
  @Bindable
  protected DeviceInfoPresenter mView;

  protected ItemSelectNetworkManualBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * The Impl stores the presenter, marks it dirty and schedules a rebind.
   */
  public abstract void setView(@Nullable DeviceInfoPresenter view);

  @Nullable
  public DeviceInfoPresenter getView() {
    return mView;
  }

  @NonNull
  public static ItemSelectNetworkManualBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, the view is returned unattached and the caller adds it to the
    // parent.
    return ViewDataBinding.<ItemSelectNetworkManualBinding>inflateInternal(inflater, R.layout.item_select_network_manual, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static ItemSelectNetworkManualBinding bind(@NonNull View view) {
    // The view must be the root of an inflated item_select_network_manual layout, or the cast
    // fails.
    return (ItemSelectNetworkManualBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_select_network_manual);
  }
}
