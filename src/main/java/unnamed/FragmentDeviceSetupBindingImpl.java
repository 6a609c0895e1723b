// Data-binding class for layout/fragment_device_setup.xml, written as the data-binding compiler generates it.

package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.daldevio.devicesetup.viewmodel.DeviceSetupViewModel;

/**
 * Concrete binding for the device setup layout: it binds only the root view and evaluates no
 * expressions, so a rebind pass does nothing but clear the dirty flags.
 */
public class FragmentDeviceSetupBindingImpl extends FragmentDeviceSetupBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Left empty: no view here is looked up by id, so mapBindings finds only the root.
    sViewsWithIds = new SparseIntArray();
  }

  @NonNull
  private final ViewGroup mboundView0;
  /**
   * Starts with every bit set; invalidateAll in the constructor then narrows it to 0x2.
   */
  private long mDirtyFlags = -1;

  public FragmentDeviceSetupBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings walks the inflated tree and returns a one-slot array whose slot 0 is the root;
    // nothing is observed, so the local field count passed on is 0.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }

  private FragmentDeviceSetupBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.mboundView0 = (ViewGroup) bindings[0];
    // Clears the tag that marked the root during inflation; setRootTag then links the view back to
    // this binding.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x2L;
    }
    // Schedules executeBindings for a later pass instead of running it now.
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
    if (com.daldevio.devicesetup.BR.vm == variableId) {
      setVm((DeviceSetupViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setVm(@Nullable DeviceSetupViewModel vm) {
    // Only stores the model for getVm; no dirty bit is set and no rebind is requested here.
    this.mVm = vm;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      // Flags are read and reset under the same lock, so a change made while the pass runs sets a
      // fresh bit instead of being wiped.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }
}
