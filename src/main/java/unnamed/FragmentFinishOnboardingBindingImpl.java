// Data-binding class for layout/fragment_finish_onboarding.xml, written as the data-binding compiler generates it.

package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import com.daldevio.homeonboarding.R;

/**
 * Concrete binding that copies four view model values into a header, two texts and a button label,
 * and routes the button click to the presenter; each value is an observable that this binding
 * listens to, so a change to any of them triggers a fresh pass.
 */
public class FragmentFinishOnboardingBindingImpl extends FragmentFinishOnboardingBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Null because every bound view is found by its binding tag rather than by id.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  @NonNull
  private final LinearLayout mboundView0;
  // android:text="@{viewModel.setupSucceeded ? @string/fragment_finish_onboarding_device_connected : @string/fragment_finish_onboarding_error}"
  @NonNull
  private final TextView mboundView1;
  // android:text="@{viewModel.detailsText}"
  @NonNull
  private final TextView mboundView2;
  // android:text="@{viewModel.networkName}"
  @NonNull
  private final TextView mboundView3;
  // android:text="@{viewModel.actionLabel}" android:onClick="@{() -> presenter.onContinueClicked()}"
  @NonNull
  private final Button mboundView4;
  /**
   * Bits: 0x1 view model, 0x2 presenter, 0x4 to 0x20 the four observables (local field id n sets
   * 0x4 << n), and 0x40 set by invalidateAll.
   */
  private long mDirtyFlags = -1;

  public FragmentFinishOnboardingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Five slots: the root at 0 and the four bound children at 1 to 4.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private FragmentFinishOnboardingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 4 is the number of observable slots, matching the updateRegistration ids 0 to 3 in
    // executeBindings.
    super(bindingComponent, root, 4);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (TextView) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (TextView) bindings[2];
    this.mboundView2.setTag(null);
    this.mboundView3 = (TextView) bindings[3];
    this.mboundView3.setTag(null);
    this.mboundView4 = (Button) bindings[4];
    this.mboundView4.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Only 0x40 is set, but any non-zero value makes hasPendingBindings true, and the next pass
      // refreshes every view.
      mDirtyFlags = 0x40L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Generic setter used when the variable id is known only at runtime; an unknown id returns
    // false so the caller can tell this layout lacks that variable.
    if (com.daldevio.homeonboarding.BR.viewModel == variableId) {
      setViewModel((FinishOnboardingViewModel) variable);
      return true;
    } else if (com.daldevio.homeonboarding.BR.presenter == variableId) {
      setPresenter((FinishOnboardingContract) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable FinishOnboardingViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    // Tells observers of this binding's own viewModel property about the change, then queues the
    // rebind.
    notifyPropertyChanged(com.daldevio.homeonboarding.BR.viewModel);
    super.requestRebind();
  }

  @Override
  public void setPresenter(@Nullable FinishOnboardingContract presenter) {
    this.mPresenter = presenter;
    synchronized (this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(com.daldevio.homeonboarding.BR.presenter);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // ObservableField and ObservableBoolean report a change with BR._all, so any other property id
    // is ignored and causes no rebind.
    if (fieldId != com.daldevio.homeonboarding.BR._all) {
      return false;
    }
    synchronized (this) {
      // Example: a change in networkName, registered as slot 2, sets 0x4 << 2 = 0x10; returning
      // true makes the base class request a rebind.
      mDirtyFlags |= 0x4L << localFieldId;
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    // Flags are cleared up front and then not consulted: every value is recomputed on each pass,
    // whatever bit caused it.
    synchronized (this) {
      mDirtyFlags = 0;
    }
    FinishOnboardingViewModel viewModel = mViewModel;
    FinishOnboardingContract presenter = mPresenter;
    // With no view model each observable below is null, which unregisters its slot and leaves the
    // texts empty.
    ObservableBoolean setupSucceeded = viewModel == null ? null : viewModel.getSetupSucceeded();
    ObservableField<String> detailsText = viewModel == null ? null : viewModel.getDetailsText();
    ObservableField<String> networkName = viewModel == null ? null : viewModel.getNetworkName();
    ObservableField<String> actionLabel = viewModel == null ? null : viewModel.getActionLabel();
    // Re-registers slot 0 on the current object and drops the listener on any previous one, so
    // replacing the view model stops updates from the old observables.
    updateRegistration(0, setupSucceeded);
    updateRegistration(1, detailsText);
    updateRegistration(2, networkName);
    updateRegistration(3, actionLabel);
    // Example: a null view model or a false setupSucceeded picks the error string; only a non-null
    // true value picks the device connected string.
    boolean succeeded = setupSucceeded != null && setupSucceeded.get();
    mboundView1.setText(succeeded ? R.string.fragment_finish_onboarding_device_connected : R.string.fragment_finish_onboarding_error);
    // A null value gives the TextView empty text.
    mboundView2.setText(detailsText == null ? null : detailsText.get());
    mboundView3.setText(networkName == null ? null : networkName.get());
    mboundView4.setText(actionLabel == null ? null : actionLabel.get());
    // The lambda captures the presenter read at the start of this pass; with a null presenter the
    // listener is removed and a click calls nothing.
    mboundView4.setOnClickListener(presenter == null ? null : v -> presenter.onContinueClicked());
  }
}
