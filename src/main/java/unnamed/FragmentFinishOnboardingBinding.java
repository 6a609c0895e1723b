// Data-binding class for layout/fragment_finish_onboarding.xml, written as the data-binding compiler generates it.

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
 * Abstract binding for the finish onboarding screen with two bindable variables: a view model that
 * supplies the texts and a presenter that receives the continue click.
 */
public abstract class FragmentFinishOnboardingBinding extends ViewDataBinding {
  @Bindable
  protected FinishOnboardingViewModel mViewModel;

  /**
   * Written by setPresenter; the implementation wires the presenter's onContinueClicked to the
   * button.
   */
  @Bindable
  protected FinishOnboardingContract mPresenter;

  protected FragmentFinishOnboardingBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setViewModel(@Nullable FinishOnboardingViewModel viewModel);

  @Nullable
  public FinishOnboardingViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setPresenter(@Nullable FinishOnboardingContract presenter);

  @Nullable
  public FinishOnboardingContract getPresenter() {
    return mPresenter;
  }

  @NonNull
  public static FragmentFinishOnboardingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates fragment_finish_onboarding and returns its binding; with attachToRoot false the
    // root only supplies layout parameters.
    return ViewDataBinding.<FragmentFinishOnboardingBinding>inflateInternal(inflater, R.layout.fragment_finish_onboarding, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentFinishOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<FragmentFinishOnboardingBinding>inflateInternal(inflater, R.layout.fragment_finish_onboarding, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentFinishOnboardingBinding bind(@NonNull View view) {
    // The cast assumes view is the root of fragment_finish_onboarding.
    return (FragmentFinishOnboardingBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_finish_onboarding);
  }
}
