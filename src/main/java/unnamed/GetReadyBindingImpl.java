// Data-binding class for layout/get_ready.xml, written as the data-binding compiler generates it.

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
 * Finds the layout's three views from its binding tags and wires each button's click to the
 * matching callbacks method. The wiring is redone on every rebind after the callbacks change.
 */
public class GetReadyBindingImpl extends GetReadyBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  /**
   * The three view fields match the count of 3 passed to mapBindings: index 0 is the root layout,
   * and 1 and 2 are the buttons.
   */
  @NonNull
  private final LinearLayout mboundView0;
  // android:onClick="@{() -> callbacks.onResetButtonClicked()}"
  @NonNull
  private final Button mboundView1;
  // android:onClick="@{() -> callbacks.onRequestBluetoothPermission()}"
  @NonNull
  private final Button mboundView2;
  /**
   * Bit 0x1 marks a callbacks change and 0x2 marks a full invalidation. Starting at -1 sets every
   * bit, so the first pass counts as pending.
   */
  private long mDirtyFlags = -1;

  public GetReadyBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private GetReadyBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A local field count of 0 means no observable fields are watched, which is why onFieldChange
    // always returns false.
    super(bindingComponent, root, 0);
    this.mboundView0 = (LinearLayout) bindings[0];
    // Clearing each tag removes the binding marker once the view has been mapped.
    this.mboundView0.setTag(null);
    this.mboundView1 = (Button) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (Button) bindings[2];
    this.mboundView2.setTag(null);
    setRootTag(root);
    // Forces a first binding pass, so the listeners are set, or cleared, before any callbacks
    // arrive.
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
    // Only the callbacks variable is accepted. Returning false reports any other id as unknown to
    // this binding.
    if (com.daldevio.homeonboarding.BR.callbacks == variableId) {
      setCallbacks((GetReadyCallbacks) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setCallbacks(@Nullable GetReadyCallbacks callbacks) {
    this.mCallbacks = callbacks;
    // The flag is set under the same lock that executeBindings takes, so the pending rebind sees
    // it.
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(com.daldevio.homeonboarding.BR.callbacks);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
    GetReadyCallbacks callbacks = mCallbacks;
    // Null callbacks clear both listeners. The lambdas capture the local copy, so a later
    // setCallbacks takes effect only after the next rebind.
    mboundView1.setOnClickListener(callbacks == null ? null : v -> callbacks.onResetButtonClicked());
    mboundView2.setOnClickListener(callbacks == null ? null : v -> callbacks.onRequestBluetoothPermission());
  }
}
