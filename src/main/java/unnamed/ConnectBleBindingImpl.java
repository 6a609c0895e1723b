// Data-binding class for layout/connect_ble.xml, written as the data-binding compiler generates it.

package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.daldevio.baseui.utility.RecyclerLayout;
import com.daldevio.homeonboarding.R;
import com.daldevio.homeonboarding.regularsetup.connectdevice.ConnectBleDeviceViewModel;
import com.daldevio.homeonboarding.regularsetup.stepper.StepStatefulView;
import com.daldevio.homeonboarding.regularsetup.stepper.StepViewModel;

public class ConnectBleBindingImpl extends ConnectBleBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // device_list has no binding tag, so it is mapped by id into slot 4, after the four tagged
    // views.
    sViewsWithIds.put(R.id.device_list, 4);
  }

  @NonNull
  private final LinearLayout mboundView0;
  // app:stepState="@{viewModel.stepState.stepState}" app:stepText="@{viewModel.stepState.stepNumber}"
  @NonNull
  private final StepStatefulView mboundView1;
  // android:text="@{viewModel.stepState.stepDesc}"
  @NonNull
  private final TextView mboundView2;
  // android:onClick="@{() -> handler.onRetryClicked()}"
  @NonNull
  private final Button mboundView3;
  /**
   * Bit 0x1 marks a change inside the step state, 0x2 the view model, 0x4 the handler and 0x8 a
   * full invalidation.
   */
  private long mDirtyFlags = -1;

  public ConnectBleBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private ConnectBleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // There is one observed field: slot 0 watches the view model's step state, which onFieldChange
    // turns into bit 0x1.
    super(bindingComponent, root, 1, (RecyclerView) bindings[4]);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (StepStatefulView) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (TextView) bindings[2];
    this.mboundView2.setTag(null);
    this.mboundView3 = (Button) bindings[3];
    this.mboundView3.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x8L;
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
      setViewModel((ConnectBleDeviceViewModel) variable);
      return true;
    } else if (com.daldevio.homeonboarding.BR.handler == variableId) {
      setHandler((ConnectBleCallbacks) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable ConnectBleDeviceViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized (this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(com.daldevio.homeonboarding.BR.viewModel);
    super.requestRebind();
  }

  @Override
  public void setHandler(@Nullable ConnectBleCallbacks handler) {
    this.mHandler = handler;
    synchronized (this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(com.daldevio.homeonboarding.BR.handler);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot 0 is the only observed field, so any other id reports that no rebind is needed.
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
      // The flags are copied and cleared under the lock, so a setter that runs during binding
      // leaves its bit for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    ConnectBleDeviceViewModel viewModel = mViewModel;
    ConnectBleCallbacks handler = mHandler;
    StepViewModel stepState = null;
    // 0xb is 0x1 | 0x2 | 0x8. For example, after setHandler alone the flags are 0x4, 0x4 & 0xb is
    // 0, and the step views are left as they are.
    if ((dirtyFlags & 0xbL) != 0) {
      if (viewModel != null) {
        stepState = viewModel.getStepState();
      }
      // Re-registers slot 0 on the current step state, null included, so a replaced step object
      // stops notifying and the new one is watched.
      updateRegistration(0, stepState);
      // Without a step state the views keep their previous number, state and text instead of being
      // cleared.
      if (stepState != null) {
        mboundView1.setStepText(stepState.getStepNumber());
        mboundView1.setStepState(stepState.getStepState());
        mboundView2.setText(stepState.getStepDesc());
      }
    }
    // 0xc is the handler bit 0x4 plus the full-invalidation bit 0x8.
    if ((dirtyFlags & 0xcL) != 0) {
      // The lambda captures the handler read above, so a later setHandler applies only after the
      // next pass.
      mboundView3.setOnClickListener(handler == null ? null : v -> handler.onRetryClicked());
    }
    // Only a full invalidation, such as the one the constructor makes, sets the list's layout;
    // variable changes never reach it.
    if ((dirtyFlags & 0x8L) != 0) {
      ViewBindingsKt.setRecyclerLayout(this.deviceList, RecyclerLayout.LINEAR_VERTICAL);
    }
  }
}
