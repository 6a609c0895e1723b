// Data-binding class for layout/item_select_network_ble.xml, written as the data-binding compiler generates it.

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
 * Abstract binding for the network-select list item. It holds the two variables the layout reads,
 * a presenter and an item. The setters are abstract; the subclass implements them to store the
 * value, mark it dirty and request a rebind.
 */
public abstract class ItemSelectNetworkBleBinding extends ViewDataBinding {
  @Bindable
  protected DeviceInfoPresenter mView;

  @Bindable
  protected SelectNetworkItemViewModel mItem;

  /**
   * _localFieldCount is the number of observable fields the binding watches; the subclass passes
   * 0.
   */
  protected ItemSelectNetworkBleBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setView(@Nullable DeviceInfoPresenter view);

  @Nullable
  public DeviceInfoPresenter getView() {
    return mView;
  }

  public abstract void setItem(@Nullable SelectNetworkItemViewModel item);

  @Nullable
  public SelectNetworkItemViewModel getItem() {
    return mItem;
  }

  @NonNull
  public static ItemSelectNetworkBleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates item_select_network_ble with the default binding component; attachToRoot keeps its
    // usual LayoutInflater meaning.
    return ViewDataBinding.<ItemSelectNetworkBleBinding>inflateInternal(inflater, R.layout.item_select_network_ble, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static ItemSelectNetworkBleBinding bind(@NonNull View view) {
    // Binds an already inflated view of item_select_network_ble, using the default binding
    // component.
    return (ItemSelectNetworkBleBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_select_network_ble);
  }
}
