// Data-binding class for layout/connect_automatically.xml, written as the data-binding compiler generates it.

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
 * Base binding for connect_automatically: it keeps the two bindable variables and leaves their
 * setters abstract, so the concrete binding can store each value, mark it dirty and schedule a
 * rebind.
 */
public abstract class ConnectAutomaticallyBinding extends ViewDataBinding {
  /**
   * Read on each rebind to fill the SSID text; while null the text is set to null and shows
   * nothing.
   */
  @Bindable
  protected ConnectAutomaticallyViewModel mViewModel;

  /**
   * Source of the confirm and reject clicks; while null both buttons are left without click
   * listeners.
   */
  @Bindable
  protected ConnectAutomaticallyListener mListener;

  protected ConnectAutomaticallyBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setViewModel(@Nullable ConnectAutomaticallyViewModel viewModel);

  @Nullable
  public ConnectAutomaticallyViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setListener(@Nullable ConnectAutomaticallyListener listener);

  @Nullable
  public ConnectAutomaticallyListener getListener() {
    return mListener;
  }

  @NonNull
  public static ConnectAutomaticallyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false the root only supplies layout parameters, and the caller adds the
    // view itself.
    return ViewDataBinding.<ConnectAutomaticallyBinding>inflateInternal(inflater, R.layout.connect_automatically, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ConnectAutomaticallyBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated root gets no parent layout parameters.
    return ViewDataBinding.<ConnectAutomaticallyBinding>inflateInternal(inflater, R.layout.connect_automatically, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static ConnectAutomaticallyBinding bind(@NonNull View view) {
    return (ConnectAutomaticallyBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.connect_automatically);
  }
}
