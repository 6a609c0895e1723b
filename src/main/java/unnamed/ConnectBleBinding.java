// Data-binding class for layout/connect_ble.xml, written as the data-binding compiler generates it.

package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.daldevio.homeonboarding.R;
import com.daldevio.homeonboarding.regularsetup.connectdevice.ConnectBleDeviceViewModel;

/**
 * Base binding for connect_ble: it exposes the device list view directly and keeps the view model
 * and handler as bindable variables whose setters the concrete binding implements.
 */
public abstract class ConnectBleBinding extends ViewDataBinding {
  /**
   * Public so the owner can reach the list; the binding itself only sets its vertical layout on a
   * full rebind.
   */
  @NonNull
  public final RecyclerView deviceList;

  /**
   * Supplies the step state whose number, state and description the header shows.
   */
  @Bindable
  protected ConnectBleDeviceViewModel mViewModel;

  /**
   * Only its retry callback is bound by this layout; a null handler leaves the retry button
   * without a listener.
   */
  @Bindable
  protected ConnectBleCallbacks mHandler;

  protected ConnectBleBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView deviceList) {
    super(_bindingComponent, _root, _localFieldCount);
    // The concrete binding passes the list it picked out by id from the mapped views.
    this.deviceList = deviceList;
  }

  public abstract void setViewModel(@Nullable ConnectBleDeviceViewModel viewModel);

  @Nullable
  public ConnectBleDeviceViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setHandler(@Nullable ConnectBleCallbacks handler);

  @Nullable
  public ConnectBleCallbacks getHandler() {
    return mHandler;
  }

  @NonNull
  public static ConnectBleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<ConnectBleBinding>inflateInternal(inflater, R.layout.connect_ble, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ConnectBleBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<ConnectBleBinding>inflateInternal(inflater, R.layout.connect_ble, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static ConnectBleBinding bind(@NonNull View view) {
    return (ConnectBleBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.connect_ble);
  }
}
