// Data-binding class for layout/item_select_network_ble.xml, written as the data-binding compiler generates it.

package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ItemSelectNetworkBleBindingImpl extends ItemSelectNetworkBleBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  // android:text="@{item.accessPoint.ssid}" android:onClick="@{() -> view.onItemClicked(item)}"
  @NonNull
  private final TextView mboundView0;
  /**
   * Dirty bits are 0x1 for view, 0x2 for item and 0x4 from invalidateAll. The field starts at -1,
   * so every bit is set before the first pass.
   */
  private long mDirtyFlags = -1;

  public ItemSelectNetworkBleBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }

  private ItemSelectNetworkBleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.mboundView0 = (TextView) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // executeBindings tests no single bit. Any non-zero value therefore makes hasPendingBindings
      // true and leads to a full rebind of the text and the click listener.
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
    // Returns true only for the two variable ids this layout declares, so the caller learns
    // whether the variable was accepted.
    if (com.daldevio.homeonboarding.BR.view == variableId) {
      setView((DeviceInfoPresenter) variable);
      return true;
    } else if (com.daldevio.homeonboarding.BR.item == variableId) {
      setItem((SelectNetworkItemViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setView(@Nullable DeviceInfoPresenter view) {
    this.mView = view;
    // The flag is set under the same lock that executeBindings uses to clear the flags, so a
    // concurrent pass cannot lose it.
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(com.daldevio.homeonboarding.BR.view);
    super.requestRebind();
  }

  @Override
  public void setItem(@Nullable SelectNetworkItemViewModel item) {
    this.mItem = item;
    synchronized (this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(com.daldevio.homeonboarding.BR.item);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are watched (the local field count is 0), so no field change triggers a
    // rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    // Flags are cleared before the fields are read, so a setter called during this pass marks the
    // binding dirty again.
    synchronized (this) {
      mDirtyFlags = 0;
    }
    DeviceInfoPresenter view = mView;
    SelectNetworkItemViewModel item = mItem;
    // With a null item, the text is set to null.
    mboundView0.setText(item == null ? null : item.getAccessPoint().getSsid());
    // The listener is set only when both view and item exist, and it captures their current
    // values; the next pass replaces it.
    mboundView0.setOnClickListener(view == null || item == null ? null : v -> view.onItemClicked(item));
  }
}
