// Data-binding class for layout/activity_base.xml, written as the data-binding compiler generates it.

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
 * Concrete binding for activity_base: it finds the views by id once, hands them to
 * ActivityBaseBinding and keeps a dirty-flag word, although the layout has no variables or
 * expressions to bind. sViewsWithIds gives each view with an id its slot in the array mapBindings
 * fills, with slot 0 for the root. The constructor casts slots 3, 1 and 2 into hideLogContainer,
 * logsContainer and logsTv.
 */
public class ActivityBaseBindingImpl extends ActivityBaseBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.logs_container, 1);
    sViewsWithIds.put(R.id.logs_tv, 2);
    sViewsWithIds.put(R.id.hide_log_container, 3);
  }

  @NonNull
  private final ViewGroup mboundView0;
  private long mDirtyFlags = -1;

  public ActivityBaseBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 4 slots: the root plus the three views with ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private ActivityBaseBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (android.widget.TextView) bindings[3], (android.widget.LinearLayout) bindings[1], (android.widget.TextView) bindings[2]);
    this.mboundView0 = (ViewGroup) bindings[0];
    this.mboundView0.setTag(null);
    // Records this binding on the root view, so a later bind on the same root can find it.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x1 is the only flag; while it is set a pass is pending.
      mDirtyFlags = 0x1L;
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
    // The layout declares no variables, so every id is rejected.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // The flags are cleared under the lock, but there is nothing to push to the views.
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }
}
