// Data-binding class for layout/get_ready.xml, written as the data-binding compiler generates it.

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
 * Binding for the get_ready layout. It holds the callbacks variable and inflates or binds that
 * layout through ViewDataBinding.
 */
public abstract class GetReadyBinding extends ViewDataBinding {
  @Bindable
  protected GetReadyCallbacks mCallbacks;

  protected GetReadyBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * The implementation stores the callbacks and schedules a rebind, so the buttons' click
   * listeners pick up the new value.
   */
  public abstract void setCallbacks(@Nullable GetReadyCallbacks callbacks);

  @Nullable
  public GetReadyCallbacks getCallbacks() {
    return mCallbacks;
  }

  @NonNull
  public static GetReadyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component. With attachToRoot false, a non-null root only supplies
    // layout params.
    return ViewDataBinding.<GetReadyBinding>inflateInternal(inflater, R.layout.get_ready, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static GetReadyBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<GetReadyBinding>inflateInternal(inflater, R.layout.get_ready, null, false, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Binds a view already inflated from get_ready instead of inflating a new one.
   */
  public static GetReadyBinding bind(@NonNull View view) {
    return (GetReadyBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.get_ready);
  }
}
