// Data-binding class for layout/fragment_simple_web.xml, written as the data-binding compiler generates it.

package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import com.daldevio.base.R;
import com.daldevio.baseui.viewmodel.SimpleWebViewModel;

/**
 * Concrete binding that passes its view model to the included web view binding and drives both
 * included bindings: invalidation, pending checks, lifecycle and rebind passes all go down to
 * them.
 */
public class FragmentSimpleWebBindingImpl extends FragmentSimpleWebBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  static {
    sIncludes = new ViewDataBinding.IncludedLayouts(3);
    // Root slot 0 includes the toolbar in slot 1 and fragment_base_web_view in slot 2, three slots
    // in all.
    sIncludes.setIncludes(0,
        new String[] {"toolbar", "fragment_base_web_view"},
        new int[] {1, 2},
        new int[] {R.layout.toolbar, R.layout.fragment_base_web_view});
  }

  @NonNull
  private final ViewGroup mboundView0;
  private long mDirtyFlags = -1;

  public FragmentSimpleWebBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private FragmentSimpleWebBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments go browser then toolbar while their slots are 2 then 1; each cast must match its
    // slot index, not its place in the list.
    super(bindingComponent, root, 2, (FragmentBaseWebViewBinding) bindings[2], (ToolbarBinding) bindings[1]);
    this.mboundView0 = (ViewGroup) bindings[0];
    this.mboundView0.setTag(null);
    // Both children send rebind requests to this binding, so one pass updates all three.
    setContainedBinding(this.browser);
    setContainedBinding(this.toolbarInclude);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x8 is one of the two bits executeBindings tests, so a full invalidation also pushes the
      // view model down again.
      mDirtyFlags = 0x8L;
    }
    toolbarInclude.invalidateAll();
    browser.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Either child can have pending work while this binding itself is clean.
    return toolbarInclude.hasPendingBindings() || browser.hasPendingBindings();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (com.daldevio.baseui.BR.viewModel == variableId) {
      setViewModel((SimpleWebViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable SimpleWebViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized (this) {
      // Bit 0x4 marks the view model as changed for the next pass.
      mDirtyFlags |= 0x4L;
    }
    // Notifies observers of this binding's viewModel property, then queues the rebind.
    notifyPropertyChanged(com.daldevio.baseui.BR.viewModel);
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    toolbarInclude.setLifecycleOwner(lifecycleOwner);
    // Children get the same owner so their bindings follow the same lifecycle.
    browser.setLifecycleOwner(lifecycleOwner);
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
    SimpleWebViewModel viewModel = mViewModel;
    // 0xc is 0x4 | 0x8. Example: after setViewModel alone the flags are 0x4 and 0x4 & 0xc = 0x4,
    // so the model is pushed down; a pass with neither bit set leaves browser's variable
    // untouched.
    if ((dirtyFlags & 0xcL) != 0) {
      // app:viewModel="@{viewModel}" on the included fragment_base_web_view
      this.browser.setViewModel(viewModel);
    }
    executeBindingsOn(toolbarInclude);
    // Runs after the model was set on browser, so the child's pass already sees the new model.
    executeBindingsOn(browser);
  }
}
