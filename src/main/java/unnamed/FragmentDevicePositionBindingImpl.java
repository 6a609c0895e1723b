// Data-binding class for layout/fragment_device_position.xml, written as the data-binding compiler generates it.

package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Wires the layout's button to presenter.navigateToGetReady(). Nothing is observed, so only
 * setPresenter or invalidateAll lead to a rebind; the bits are 0x1 presenter set and 0x2 full
 * rebind.
 */
public class FragmentDevicePositionBindingImpl extends FragmentDevicePositionBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  @NonNull
  private final LinearLayout mboundView0;
  // android:onClick="@{() -> presenter.navigateToGetReady()}"
  @NonNull
  private final Button mboundView1;
  private long mDirtyFlags = -1;

  public FragmentDevicePositionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 2 slots: the root LinearLayout and the button.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private FragmentDevicePositionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 0 local field slots, in line with onFieldChange refusing every notice.
    super(bindingComponent, root, 0);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (Button) bindings[1];
    this.mboundView1.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x2L;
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
    // Only BR.presenter is accepted; any other id returns false.
    if (com.daldevio.homeonboarding.BR.presenter == variableId) {
      setPresenter((DevicePositionContract) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setPresenter(@Nullable DevicePositionContract presenter) {
    this.mPresenter = presenter;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(com.daldevio.homeonboarding.BR.presenter);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observables are registered, so no change is taken.
    return false;
  }

  @Override
  protected void executeBindings() {
    // The flags are cleared without reading, as there is a single binding to apply.
    synchronized (this) {
      mDirtyFlags = 0;
    }
    DevicePositionContract presenter = mPresenter;
    // The lambda captures the presenter of this pass, and a later setPresenter rebinds and
    // replaces it. With a null presenter the click listener is removed, so taps do nothing.
    mboundView1.setOnClickListener(presenter == null ? null : v -> presenter.navigateToGetReady());
  }
}
