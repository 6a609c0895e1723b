// Data-binding class for layout/fragment_add_network_manually.xml, written as the data-binding compiler generates it.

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
 * Typed face of the add-network layout's binding: it holds the layout's two variables, viewModel
 * and listener, and gives the inflate and bind entry points, while the subclass does the binding
 * work.
 */
public abstract class FragmentAddNetworkManuallyBinding extends ViewDataBinding {
  @Bindable
  protected AddNetworkManuallyViewModel mViewModel;

  @Bindable
  protected AddNetworkManuallyListener mListener;

  /**
   * _localFieldCount is the number of observable slots the subclass can register for change
   * tracking.
   */
  protected FragmentAddNetworkManuallyBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * The setters are abstract because only the subclass knows which dirty bits to raise before it
   * schedules a rebind.
   */
  public abstract void setViewModel(@Nullable AddNetworkManuallyViewModel viewModel);

  @Nullable
  public AddNetworkManuallyViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setListener(@Nullable AddNetworkManuallyListener listener);

  @Nullable
  public AddNetworkManuallyListener getListener() {
    return mListener;
  }

  /**
   * inflateInternal inflates the layout and creates its binding in one step; with attachToRoot
   * false, root only supplies layout params.
   */
  @NonNull
  public static FragmentAddNetworkManuallyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<FragmentAddNetworkManuallyBinding>inflateInternal(inflater, R.layout.fragment_add_network_manually, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Same as the three-argument form with no parent, so the view is not attached and gets no layout
   * params from a parent.
   */
  @NonNull
  public static FragmentAddNetworkManuallyBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<FragmentAddNetworkManuallyBinding>inflateInternal(inflater, R.layout.fragment_add_network_manually, null, false, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Wraps a view already inflated from fragment_add_network_manually; the cast expects this
   * binding type.
   */
  public static FragmentAddNetworkManuallyBinding bind(@NonNull View view) {
    return (FragmentAddNetworkManuallyBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_add_network_manually);
  }
}
