// Data-binding class for layout/fragment_reset_device.xml, written as the data-binding compiler generates it
// (implementation: BoundPlayerStepsBinding).

package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.widget.LinearLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.daldevio.homeonboarding.R;
import com.google.android.material.button.MaterialButton;

/**
 * Abstract binding for the reset device screen: it exposes two buttons, two images, three spacers,
 * ten step texts and the steps list, plus a bindable view model and a presenter typed as
 * ResetDeviceListener.
 */
public abstract class FragmentResetDeviceBinding extends ViewDataBinding {
  /**
   * Each public final view reference is set once in the constructor and stays fixed for the life
   * of this binding.
   */
  @NonNull public final MaterialButton primaryButton;
  @NonNull public final MaterialButton secondaryButton;
  @NonNull public final ImageView icArrow;
  @NonNull public final ImageView icPuraDeviceModeBtn;
  @NonNull public final Space spaceBottom;
  @NonNull public final Space spaceMiddle;
  @NonNull public final Space spaceTop;
  /**
   * Ten TextViews follow, stepOneText and step1Text through stepFiveText and step5Text, kept in
   * that same order in the constructor.
   */
  @NonNull public final TextView stepOneText;
  @NonNull public final TextView step1Text;
  @NonNull public final TextView stepTwoText;
  @NonNull public final TextView step2Text;
  @NonNull public final TextView stepThreeText;
  @NonNull public final TextView step3Text;
  @NonNull public final TextView stepFourText;
  @NonNull public final TextView step4Text;
  @NonNull public final TextView stepFiveText;
  @NonNull public final TextView step5Text;
  @NonNull public final LinearLayout stepsList;

  @Bindable
  protected ResetDeviceViewModel mViewModel;

  @Bindable
  protected ResetDeviceListener mPresenter;

  protected FragmentResetDeviceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton primaryButton, MaterialButton secondaryButton, ImageView icArrow, ImageView icPuraDeviceModeBtn,
      Space spaceBottom, Space spaceMiddle, Space spaceTop, TextView stepOneText, TextView step1Text,
      TextView stepTwoText, TextView step2Text, TextView stepThreeText, TextView step3Text, TextView stepFourText,
      TextView step4Text, TextView stepFiveText, TextView step5Text, LinearLayout stepsList) {
    // Arguments must arrive in the same order as the fields; swapping two of the same type, such
    // as the two buttons, the two images or two step texts, still compiles but binds the wrong
    // view.
    super(_bindingComponent, _root, _localFieldCount);
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.icArrow = icArrow;
    this.icPuraDeviceModeBtn = icPuraDeviceModeBtn;
    this.spaceBottom = spaceBottom;
    this.spaceMiddle = spaceMiddle;
    this.spaceTop = spaceTop;
    this.stepOneText = stepOneText;
    this.step1Text = step1Text;
    this.stepTwoText = stepTwoText;
    this.step2Text = step2Text;
    this.stepThreeText = stepThreeText;
    this.step3Text = step3Text;
    this.stepFourText = stepFourText;
    this.step4Text = step4Text;
    this.stepFiveText = stepFiveText;
    this.step5Text = step5Text;
    this.stepsList = stepsList;
  }

  /**
   * Implemented in the subclass, which decides whether a rebind follows.
   */
  public abstract void setViewModel(@Nullable ResetDeviceViewModel viewModel);

  @Nullable
  public ResetDeviceViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Implemented in the subclass, like setViewModel.
   */
  public abstract void setPresenter(@Nullable ResetDeviceListener presenter);

  @Nullable
  public ResetDeviceListener getPresenter() {
    return mPresenter;
  }

  @NonNull
  public static FragmentResetDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates fragment_reset_device and returns the binding created for it.
    return ViewDataBinding.<FragmentResetDeviceBinding>inflateInternal(inflater, R.layout.fragment_reset_device, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentResetDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<FragmentResetDeviceBinding>inflateInternal(inflater, R.layout.fragment_reset_device, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentResetDeviceBinding bind(@NonNull View view) {
    // The cast assumes view is the root of fragment_reset_device.
    return (FragmentResetDeviceBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_reset_device);
  }
}
