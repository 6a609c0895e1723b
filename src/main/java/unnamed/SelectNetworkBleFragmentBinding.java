// Data-binding class for layout/select_network_ble_fragment.xml, written as the data-binding compiler generates it.

package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.daldevio.datasources.entity.DeviceDetailsEntity;
import com.daldevio.homeonboarding.R;

/**
 * Base binding for the network selection layout. It exposes the views that have ids, holds three
 * bindable variables and offers the static inflate and bind entry points, while the subclass
 * implements the abstract setters.
 */
public abstract class SelectNetworkBleFragmentBinding extends ViewDataBinding {
  /**
   * These four view references are assigned once in the constructor and then stay fixed for the
   * binding's lifetime.
   */
  @NonNull
  public final LinearLayout bottomSheetLayout;

  @NonNull
  public final ImageView expandArrow;

  @NonNull
  public final RecyclerView networkList;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @Bindable
  protected SelectNetworkBleViewModel mViewModel;

  /**
   * The subclass's executeBindings reads the presenter to build the device info click listener,
   * and the device details to fill the address and version texts.
   */
  @Bindable
  protected DeviceInfoPresenter mPresenter;

  @Bindable
  protected DeviceDetailsEntity mDeviceDetails;

  /**
   * The subclass passes in the views it located by id. The binding component and local field count
   * are handed straight to ViewDataBinding.
   */
  protected SelectNetworkBleFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout bottomSheetLayout, ImageView expandArrow, RecyclerView networkList, SwipeRefreshLayout swipeRefresh) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomSheetLayout = bottomSheetLayout;
    this.expandArrow = expandArrow;
    this.networkList = networkList;
    this.swipeRefresh = swipeRefresh;
  }

  public abstract void setViewModel(@Nullable SelectNetworkBleViewModel viewModel);

  @Nullable
  public SelectNetworkBleViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setPresenter(@Nullable DeviceInfoPresenter presenter);

  @Nullable
  public DeviceInfoPresenter getPresenter() {
    return mPresenter;
  }

  public abstract void setDeviceDetails(@Nullable DeviceDetailsEntity deviceDetails);

  @Nullable
  public DeviceDetailsEntity getDeviceDetails() {
    return mDeviceDetails;
  }

  /**
   * Inflates select_network_ble_fragment through the default binding component. When attachToRoot
   * is false, the root only supplies layout parameters.
   */
  @NonNull
  public static SelectNetworkBleFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<SelectNetworkBleFragmentBinding>inflateInternal(inflater, R.layout.select_network_ble_fragment, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent, so no parent layout parameters are applied to the root view.
   */
  @NonNull
  public static SelectNetworkBleFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<SelectNetworkBleFragmentBinding>inflateInternal(inflater, R.layout.select_network_ble_fragment, null, false, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Wraps a view that is already inflated. The cast assumes the view came from
   * select_network_ble_fragment.
   */
  public static SelectNetworkBleFragmentBinding bind(@NonNull View view) {
    return (SelectNetworkBleFragmentBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.select_network_ble_fragment);
  }
}
