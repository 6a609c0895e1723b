// Data-binding class for layout/fragment_base_web_view.xml, written as the data-binding compiler generates it.

package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import com.daldevio.base.R;
import com.daldevio.baseui.utility.SimpleStatefulLayout;
import com.daldevio.baseui.viewmodel.BaseViewModel;
import com.daldevio.designsystem.components.ObservableWebView;

/**
 * Binds viewModel.state to a stateful layout and keeps that link live as the field changes. Bits:
 * 0x1 state field changed, 0x2 view model set, 0x4 full rebind.
 */
public class FragmentBaseWebViewBindingImpl extends FragmentBaseWebViewBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // Views with ids get fixed slots: web view 2, state layout 3, browser layout 4; slots 0 and 1
    // hold the root and the state-bound layout.
    sViewsWithIds.put(R.id.web_view, 2);
    sViewsWithIds.put(R.id.helper_browser_state_layout, 3);
    sViewsWithIds.put(R.id.helper_browser_layout, 4);
  }

  @NonNull
  private final ViewGroup mboundView0;
  // app:state="@{viewModel.state}"
  @NonNull
  private final SimpleStatefulLayout mboundView1;
  private long mDirtyFlags = -1;

  public FragmentBaseWebViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 5 slots, matching indices 0..4 of the map above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private FragmentBaseWebViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Passes slots 4, 3 and 2 in the base constructor's parameter order; the one local field slot,
    // 0, watches the state field.
    super(bindingComponent, root, 1, (FrameLayout) bindings[4], (SimpleStatefulLayout) bindings[3], (ObservableWebView) bindings[2]);
    this.mboundView0 = (ViewGroup) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (SimpleStatefulLayout) bindings[1];
    this.mboundView1.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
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
    if (com.daldevio.baseui.BR.viewModel == variableId) {
      setViewModel((BaseViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable BaseViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized (this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(com.daldevio.baseui.BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot 0 holds viewModel.state; any other slot or property notice returns false.
    if (localFieldId == 0 && fieldId == com.daldevio.baseui.BR._all) {
      // viewModel.state changed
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
    BaseViewModel viewModel = mViewModel;
    String viewModelStateGet = null;
    // 0x7 covers every bit, so any pending change runs the full update; e.g. 0x2 alone from
    // setViewModel still re-reads state.
    if ((dirtyFlags & 0x7L) != 0) {
      ObservableField<String> viewModelState = viewModel != null ? viewModel.getState() : null;
      // Points slot 0 at the current view model's state, or unregisters it when there is no view
      // model.
      updateRegistration(0, viewModelState);
      if (viewModelState != null) {
        viewModelStateGet = viewModelState.get();
      }
      // With no view model or no state field, the layout is given null.
      this.mboundView1.setState(viewModelStateGet);
    }
  }
}
