// Data-binding class for layout/fragment_device_position.xml, written as the data-binding compiler generates it.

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
 * Binding for the device-position layout; its one variable is a DevicePositionContract presenter,
 * which the layout's button calls.
 */
public abstract class FragmentDevicePositionBinding extends ViewDataBinding {
  /**
   * Typed as the contract interface, so any implementation of it can be bound.
   */
  @Bindable
  protected DevicePositionContract mPresenter;

  /**
   * The subclass passes 0 for _localFieldCount: the presenter is not observed, so nothing is
   * watched.
   */
  protected FragmentDevicePositionBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * Setting the presenter schedules a rebind that rewires the button.
   */
  public abstract void setPresenter(@Nullable DevicePositionContract presenter);

  /**
   * Returns the last presenter set, or null before any is set.
   */
  @Nullable
  public DevicePositionContract getPresenter() {
    return mPresenter;
  }

  /**
   * With attachToRoot false the view stays detached, and root is used for layout params only.
   */
  @NonNull
  public static FragmentDevicePositionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<FragmentDevicePositionBinding>inflateInternal(inflater, R.layout.fragment_device_position, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentDevicePositionBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<FragmentDevicePositionBinding>inflateInternal(inflater, R.layout.fragment_device_position, null, false, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Expects a view inflated from fragment_device_position.
   */
  public static FragmentDevicePositionBinding bind(@NonNull View view) {
    return (FragmentDevicePositionBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_device_position);
  }
}
