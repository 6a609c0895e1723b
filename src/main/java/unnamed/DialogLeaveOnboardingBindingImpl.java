// Data-binding class for layout/dialog_leave_onboarding.xml, written as the data-binding compiler generates it.

package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.daldevio.base.R;

/**
 * Binds the leave-onboarding dialog's confirm and cancel buttons to a callback variable. The root
 * and both buttons are found once at construction. Each callback change sets a dirty bit, and the
 * next executeBindings pass turns that bit into click listeners.
 */
public class DialogLeaveOnboardingBindingImpl extends DialogLeaveOnboardingBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // Maps each view id to its slot in the array mapBindings fills. Slot 0 is the root, 1 is the
    // confirm button and 2 is the cancel button, which is why the constructor asks for 3 slots and
    // casts slots 1 and 2 to Button.
    sViewsWithIds.put(R.id.btn_confirm, 1);
    sViewsWithIds.put(R.id.btn_cancel, 2);
  }

  @NonNull
  private final ViewGroup mboundView0;
  /**
   * Bit 0x1 marks a callback change and bit 0x2 a full rebind. Starting at -1 sets every bit, so
   * the first pass binds everything.
   */
  private long mDirtyFlags = -1;

  public DialogLeaveOnboardingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private DialogLeaveOnboardingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (android.widget.Button) bindings[1], (android.widget.Button) bindings[2]);
    this.mboundView0 = (ViewGroup) bindings[0];
    this.mboundView0.setTag(null);
    // Stores this binding on the root view, so library lookups of the root's binding find this
    // instance.
    setRootTag(root);
    // Marks everything dirty and schedules the first pass. The buttons get listeners, or null ones
    // if no callback has been set yet.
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
    // Only the callback variable belongs to this layout. Any other id returns false so the caller
    // can tell the variable was not taken.
    if (com.daldevio.baseui.BR.callback == variableId) {
      setCallback((unnamed.LeaveOnboardingCallback) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setCallback(@Nullable unnamed.LeaveOnboardingCallback callback) {
    this.mCallback = callback;
    // The bit is set under the same lock executeBindings uses to read and clear the flags, so a
    // change made during a pass is kept for the next one.
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(com.daldevio.baseui.BR.callback);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // The field is read once, so both listeners capture the same callback even if setCallback runs
    // during this pass.
    final LeaveOnboardingCallback callback = mCallback;
    // Mask 0x3 runs on a callback change (0x1) or a full invalidation (0x2). After construction
    // the flags are 0x2, and 0x2 & 0x3 = 2, so both listeners are set. A null callback clears both
    // listeners.
    if ((dirtyFlags & 0x3L) != 0) {
      // android:onClick="@{() -> callback.onConfirmClick()}" and "@{() -> callback.onCancelClick()}"
      this.btnConfirm.setOnClickListener(callback == null ? null : v -> callback.onConfirmClick());
      this.btnCancel.setOnClickListener(callback == null ? null : v -> callback.onCancelClick());
    }
  }
}
