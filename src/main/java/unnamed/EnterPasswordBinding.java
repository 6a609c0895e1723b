// Data-binding class for layout/enter_password.xml, written as the data-binding compiler generates it.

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
 * Typed handle on the enter_password layout that holds the two bindable variables; its subclass's
 * setters store them and schedule a rebind, and the getters just return whatever was last set,
 * null included.
 */
public abstract class EnterPasswordBinding extends ViewDataBinding {
  @Bindable
  protected SetupPasswordViewModel mViewModel;

  @Bindable
  protected PasswordSetupView mView;

  /**
   * _localFieldCount is how many observable slots the subclass watches; EnterPasswordBindingImpl
   * passes 3 for the state text, password and error fields.
   */
  protected EnterPasswordBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setViewModel(@Nullable SetupPasswordViewModel viewModel);

  @Nullable
  public SetupPasswordViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setView(@Nullable PasswordSetupView view);

  @Nullable
  public PasswordSetupView getView() {
    return mView;
  }

  /**
   * With attachToRoot true the inflated layout is added to root; root may be null only when
   * nothing is attached.
   */
  @NonNull
  public static EnterPasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<EnterPasswordBinding>inflateInternal(inflater, R.layout.enter_password, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Same as the three-argument form with no parent and nothing attached.
   */
  @NonNull
  public static EnterPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<EnterPasswordBinding>inflateInternal(inflater, R.layout.enter_password, null, false, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Returns the binding for a view already inflated from enter_password, using the default binding
   * component.
   */
  public static EnterPasswordBinding bind(@NonNull View view) {
    return (EnterPasswordBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.enter_password);
  }
}
