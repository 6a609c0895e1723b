// Data-binding class for layout/permissions.xml, written as the data-binding compiler generates it.

package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import com.daldevio.android.R;
import com.daldevio.base.entities.PermissionStatusEnum;

/**
 * Tracks which inputs changed in a bit mask. On each rebind it recomputes every permission row's
 * label and click listener from the view model and the handler.
 */
public class PermissionsBindingImpl extends PermissionsBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  static {
    // The toolbar include sits under the root view (index 0), and its binding takes slot 5, which
    // the constructor casts to ToolbarBinding; slots 0 to 4 are the root and the four row
    // TextViews.
    sIncludes = new ViewDataBinding.IncludedLayouts(6);
    sIncludes.setIncludes(0,
        new String[] {"toolbar"},
        new int[] {5},
        new int[] {R.layout.toolbar});
  }

  @NonNull
  private final LinearLayout mboundView0;
  // The camera, location, bluetooth and notifications rows' action labels:
  // android:text="@{status == GRANTED ? @string/fragment_permissions_disable : status == DISABLED ? @string/fragment_permissions_enable : @string/fragment_permissions_request}"
  // android:onClick="@{() -> handler.onPermissionAction(item.permissionType, item.status)}"
  @NonNull
  private final TextView mboundView1;
  @NonNull
  private final TextView mboundView2;
  @NonNull
  private final TextView mboundView3;
  @NonNull
  private final TextView mboundView4;
  /**
   * Dirty bits: 0x1 to 0x8 are the four status fields, 0x10 the view model, 0x20 the handler and
   * 0x40 a full invalidation. Starting at -1 marks everything dirty.
   */
  private long mDirtyFlags = -1;

  public PermissionsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private PermissionsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 4 is the count of observable local fields and must match the four status registrations made
    // in bindPermission.
    super(bindingComponent, root, 4, (ToolbarBinding) bindings[5]);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (TextView) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (TextView) bindings[2];
    this.mboundView2.setTag(null);
    this.mboundView3 = (TextView) bindings[3];
    this.mboundView3.setTag(null);
    this.mboundView4 = (TextView) bindings[4];
    this.mboundView4.setTag(null);
    // Registers the included toolbar binding as contained in this one before the first
    // invalidation.
    setContainedBinding(this.toolbarLayout);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Only 0x40 is set, but executeBindings tests against 0x7f, so this single bit rebinds every
      // row. The toolbar keeps its own flags, so it is invalidated separately.
      mDirtyFlags = 0x40L;
    }
    toolbarLayout.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // Bindings count as pending when any bit of this binding is set, and otherwise when the
      // toolbar still has pending bindings.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return toolbarLayout.hasPendingBindings();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Any other variable id returns false, which tells callers the variable does not belong to
    // this layout.
    if (com.daldevio.android.BR.viewModel == variableId) {
      setViewModel((PermissionViewModel) variable);
      return true;
    }
    if (com.daldevio.android.BR.handler == variableId) {
      setHandler((PermissionActionHandler) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable PermissionViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized (this) {
      // The bit is set under the lock and then a rebind is requested. The rebind runs later, so
      // several setter calls in a row lead to one executeBindings pass.
      mDirtyFlags |= 0x10L;
    }
    notifyPropertyChanged(com.daldevio.android.BR.viewModel);
    super.requestRebind();
  }

  @Override
  public void setHandler(@Nullable PermissionActionHandler handler) {
    this.mHandler = handler;
    synchronized (this) {
      mDirtyFlags |= 0x20L;
    }
    notifyPropertyChanged(com.daldevio.android.BR.handler);
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // The toolbar gets the same lifecycle owner, so its own bindings observe under the same
    // lifecycle.
    toolbarLayout.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Local fields 0-3: the status of the camera, location, bluetooth and notifications item.
    if (localFieldId < 4 && fieldId == com.daldevio.android.BR._all) {
      // For example, a bluetooth status change (slot 2) sets 0x4 and returns true, so a rebind
      // follows. Other field ids are ignored.
      synchronized (this) {
        mDirtyFlags |= 1L << localFieldId;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    // Flags are read and cleared in one locked step. A change that arrives during binding
    // therefore sets fresh bits and triggers another pass instead of being lost.
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    PermissionViewModel viewModel = mViewModel;
    PermissionActionHandler handler = mHandler;
    // Any dirty bit from 0x1 to 0x40 rebinds all four rows, not just the changed one. For example,
    // flags of 0x4 from a bluetooth change still refresh the camera, location and notifications
    // rows.
    if ((dirtyFlags & 0x7fL) != 0) {
      bindPermission(0, mboundView1, viewModel != null ? viewModel.getCameraPermission() : null, handler);
      bindPermission(1, mboundView2, viewModel != null ? viewModel.getLocationPermission() : null, handler);
      bindPermission(2, mboundView3, viewModel != null ? viewModel.getBluetoothPermission() : null, handler);
      bindPermission(3, mboundView4, viewModel != null ? viewModel.getNotificationPermission() : null, handler);
    }
    // The toolbar bindings run after the rows whether or not any bit of this binding was set.
    executeBindingsOn(toolbarLayout);
  }

  /**
   * localFieldId ties the row's status ObservableField to one of slots 0 to 3. Registering again
   * on every pass follows a replaced field and drops the observation when the item is null.
   */
  private void bindPermission(int localFieldId, TextView view, @Nullable PermissionItem item, @Nullable PermissionActionHandler handler) {
    ObservableField<PermissionStatusEnum> status = item != null ? item.getStatus() : null;
    updateRegistration(localFieldId, status);
    PermissionStatusEnum statusGet = status != null ? status.get() : null;
    // A missing item or status falls through to the request label. GRANTED shows the disable label
    // and DISABLED shows the enable label.
    view.setText(statusGet == PermissionStatusEnum.GRANTED ? R.string.fragment_permissions_disable
        : statusGet == PermissionStatusEnum.DISABLED ? R.string.fragment_permissions_enable
        : R.string.fragment_permissions_request);
    // No listener is set unless both handler and item exist. The status is read at tap time, so
    // the handler receives the current value, not the value at bind time.
    view.setOnClickListener(handler == null || item == null ? null
        : v -> handler.onPermissionAction(item.getPermissionType(), item.getStatus().get()));
  }
}
