// Data-binding class for layout/item_select_network_manual.xml, written as the data-binding compiler generates it.

package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ItemSelectNetworkManualBindingImpl extends ItemSelectNetworkManualBinding {
  /**
   * No included layouts and no child views with ids, so mapBindings finds only the root.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  // android:onClick="@{() -> view.onAddNetworkManuallyClicked()}"
  @NonNull
  private final TextView mboundView0;
  /**
   * Starts with all bits set, so bindings count as pending before the constructor's invalidateAll
   * sets the value to 0x2.
   */
  private long mDirtyFlags = -1;

  public ItemSelectNetworkManualBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // A count of 1 gives a bindings array with one slot: the root TextView at index 0.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }

  private ItemSelectNetworkManualBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A local field count of 0 means there are no observable fields, which is why onFieldChange
    // always returns false.
    super(bindingComponent, root, 0);
    this.mboundView0 = (TextView) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Schedules the first executeBindings, which sets the listener (null until setView is called).
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x2 is the "everything" bit, kept apart from the variable's bit 0x1. Any non-zero value
      // makes hasPendingBindings true.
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
    // Only BR.view belongs to this layout. Any other id returns false so the caller knows it was
    // not taken.
    if (com.daldevio.homeonboarding.BR.view == variableId) {
      // A non-null value that is not a DeviceInfoPresenter throws ClassCastException. Null is
      // accepted.
      setView((DeviceInfoPresenter) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setView(@Nullable DeviceInfoPresenter view) {
    // The field is written outside the lock, which guards only mDirtyFlags.
    this.mView = view;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(com.daldevio.homeonboarding.BR.view);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // Flags are cleared before reading mView, so a setView during this pass sets them again and
      // requests another pass.
      mDirtyFlags = 0;
    }
    // The local copy makes the lambda keep the presenter as it was at bind time. The listener is
    // rewritten on every pass, whichever bit was dirty.
    DeviceInfoPresenter view = mView;
    // A null presenter passes null, so the row gets no click listener.
    mboundView0.setOnClickListener(view == null ? null : v -> view.onAddNetworkManuallyClicked());
  }
}
