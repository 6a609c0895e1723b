// Data-binding class for layout/fragment_ble_device_config.xml, written as the data-binding compiler generates it.

package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.daldevio.homeonboarding.regularsetup.stepper.StepStatefulView;
import com.daldevio.homeonboarding.regularsetup.stepper.StepViewModel;

/**
 * Shows a set-up step's number, state and description from viewModel.stepState and refreshes them
 * whenever that step object reports a change. Bits: 0x1 step changed, 0x2 view model set, 0x4 full
 * rebind.
 */
public class FragmentBleDeviceConfigBindingImpl extends FragmentBleDeviceConfigBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  @NonNull
  private final LinearLayout mboundView0;
  // app:stepState="@{viewModel.stepState.stepState}" app:stepText="@{viewModel.stepState.stepNumber}"
  @NonNull
  private final StepStatefulView mboundView1;
  // android:text="@{viewModel.stepState.stepDesc}"
  @NonNull
  private final TextView mboundView2;
  private long mDirtyFlags = -1;

  public FragmentBleDeviceConfigBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 3 slots: the root LinearLayout, the step view and the description text.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private FragmentBleDeviceConfigBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One local field slot, 0, for the StepViewModel.
    super(bindingComponent, root, 1);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (StepStatefulView) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (TextView) bindings[2];
    this.mboundView2.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // executeBindings treats 0x4 like any other bit, so this forces a full pass.
      mDirtyFlags = 0x4L;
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
    if (com.daldevio.homeonboarding.BR.viewModel == variableId) {
      setViewModel((DeviceConfigViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable DeviceConfigViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized (this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(com.daldevio.homeonboarding.BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // fieldId is not checked, so property notices and whole-object notices alike set 0x1.
    if (localFieldId == 0) {
      // Any change of the step (number, text or state) rebinds it.
      synchronized (this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      // Cleared before the views are touched, so a change arriving mid-pass schedules another
      // pass.
      mDirtyFlags = 0;
    }
    DeviceConfigViewModel viewModel = mViewModel;
    StepViewModel stepState = null;
    // 0x7 covers every bit, so any pending flag runs the update.
    if ((dirtyFlags & 0x7L) != 0) {
      if (viewModel != null) {
        stepState = viewModel.getStepState();
      }
      // Registers slot 0 on the current step, or clears it when there is no view model, so the old
      // step's notices stop arriving.
      updateRegistration(0, stepState);
      // With no step, the views keep what they last showed rather than being cleared.
      if (stepState != null) {
        mboundView1.setStepText(stepState.getStepNumber());
        mboundView1.setStepState(stepState.getStepState());
        mboundView2.setText(stepState.getStepDesc());
      }
    }
  }
}
