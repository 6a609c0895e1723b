// Data-binding class for layout/fragment_regular_setup.xml, written as the data-binding compiler generates it.

package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.daldevio.homeonboarding.R;

/**
 * Abstract binding for the regular setup screen: it exposes a child fragment container, a progress
 * bar and the included toolbar's own binding, plus a bindable onboarding view model.
 */
public abstract class FragmentRegularSetupBinding extends ViewDataBinding {
  /**
   * Host view for a child fragment; the binding only hands out the reference.
   */
  @NonNull
  public final FrameLayout containerChildFragment;

  @NonNull
  public final ProgressBar progressIndicator;

  /**
   * Binding of the included toolbar layout rather than a View; the toolbar's views are reached
   * through it, its root through getRoot().
   */
  @NonNull
  public final ToolbarBinding toolbarLayout;

  @Bindable
  protected OnboardingViewModel mViewModel;

  protected FragmentRegularSetupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout containerChildFragment, ProgressBar progressIndicator, ToolbarBinding toolbarLayout) {
    // The three references are final and set once here from slots the implementation pulls out of
    // mapBindings.
    super(_bindingComponent, _root, _localFieldCount);
    this.containerChildFragment = containerChildFragment;
    this.progressIndicator = progressIndicator;
    this.toolbarLayout = toolbarLayout;
  }

  public abstract void setViewModel(@Nullable OnboardingViewModel viewModel);

  @Nullable
  public OnboardingViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentRegularSetupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates fragment_regular_setup and returns its binding, with the nested toolbar binding
    // already created.
    return ViewDataBinding.<FragmentRegularSetupBinding>inflateInternal(inflater, R.layout.fragment_regular_setup, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentRegularSetupBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<FragmentRegularSetupBinding>inflateInternal(inflater, R.layout.fragment_regular_setup, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentRegularSetupBinding bind(@NonNull View view) {
    // The cast assumes view is the root of fragment_regular_setup.
    return (FragmentRegularSetupBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_regular_setup);
  }
}
