// Data-binding class for layout/fragment_ble_device_config.xml, written as the data-binding compiler generates it.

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
 * Binding for the device-config step layout; its single variable is a DeviceConfigViewModel whose
 * step state fills a step view and its description text.
 */
public abstract class FragmentBleDeviceConfigBinding extends ViewDataBinding {
  @Bindable
  protected DeviceConfigViewModel mViewModel;

  /**
   * The subclass passes 1 for _localFieldCount: one slot, for the step state.
   */
  protected FragmentBleDeviceConfigBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setViewModel(@Nullable DeviceConfigViewModel viewModel);

  /**
   * Returns the last view model set, or null before any is set.
   */
  @Nullable
  public DeviceConfigViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * With attachToRoot false, root only supplies layout params for the inflated view.
   */
  @NonNull
  public static FragmentBleDeviceConfigBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<FragmentBleDeviceConfigBinding>inflateInternal(inflater, R.layout.fragment_ble_device_config, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentBleDeviceConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<FragmentBleDeviceConfigBinding>inflateInternal(inflater, R.layout.fragment_ble_device_config, null, false, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Expects a view inflated from fragment_ble_device_config.
   */
  public static FragmentBleDeviceConfigBinding bind(@NonNull View view) {
    return (FragmentBleDeviceConfigBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_ble_device_config);
  }
}
