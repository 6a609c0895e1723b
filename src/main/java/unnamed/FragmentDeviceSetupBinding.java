// Data-binding class for layout/fragment_device_setup.xml, written as the data-binding compiler generates it.

package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.daldevio.devicesetup.R;
import com.daldevio.devicesetup.viewmodel.DeviceSetupViewModel;

/**
 * Abstract binding for the device setup layout; callers get a concrete subclass from the static
 * factories below and hand it a view model through setVm.
 */
public abstract class FragmentDeviceSetupBinding extends ViewDataBinding {
  @Bindable
  protected DeviceSetupViewModel mVm;

  protected FragmentDeviceSetupBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setVm(@Nullable DeviceSetupViewModel vm);

  @Nullable
  public DeviceSetupViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static FragmentDeviceSetupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates fragment_device_setup and returns its binding; with attachToRoot false the root
    // ViewGroup only supplies layout parameters.
    return ViewDataBinding.<FragmentDeviceSetupBinding>inflateInternal(inflater, R.layout.fragment_device_setup, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentDeviceSetupBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<FragmentDeviceSetupBinding>inflateInternal(inflater, R.layout.fragment_device_setup, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentDeviceSetupBinding bind(@NonNull View view) {
    // Builds or looks up the binding for an already inflated view; the cast assumes the view is
    // the root of fragment_device_setup.
    return (FragmentDeviceSetupBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_device_setup);
  }
}
