// Data-binding class for layout/fragment_add_network_manually.xml, written as the data-binding compiler generates it.

package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

/**
 * Keeps the two text fields and the view model's networkName and password in step in both
 * directions, and routes the button tap to the listener. Changes only raise bits in mDirtyFlags;
 * executeBindings later applies them in one pass.
 */
public class FragmentAddNetworkManuallyBindingImpl extends FragmentAddNetworkManuallyBinding {
  /**
   * Both null: no included layouts and no views mapped by id alone.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  @NonNull
  private final LinearLayout mboundView0;
  // android:text="@={viewModel.networkName}"
  @NonNull
  private final EditText mboundView1;
  // android:text="@={viewModel.password}"
  @NonNull
  private final EditText mboundView2;
  // android:onClick="@{() -> listener.onConnectClicked()}"
  @NonNull
  private final Button mboundView3;
  /**
   * Starts at -1, all bits set, so the binding is pending until its first pass. Bits: 0x1 view
   * model set, 0x2 listener set, 0x4 networkName changed, 0x8 password changed, 0x10 full rebind.
   */
  private long mDirtyFlags = -1;

  /**
   * Runs on each edit of the first field and copies its text into networkName; with no view model
   * the edit stays only in the view.
   */
  private final InverseBindingListener mboundView1androidTextAttrChanged = new InverseBindingListener() {
    @Override
    public void onChange() {
      AddNetworkManuallyViewModel viewModel = mViewModel;
      if (viewModel != null) {
        viewModel.getNetworkName().set(TextViewBindingAdapter.getTextString(mboundView1));
      }
    }
  };

  private final InverseBindingListener mboundView2androidTextAttrChanged = new InverseBindingListener() {
    @Override
    public void onChange() {
      AddNetworkManuallyViewModel viewModel = mViewModel;
      if (viewModel != null) {
        viewModel.getPassword().set(TextViewBindingAdapter.getTextString(mboundView2));
      }
    }
  };

  public FragmentAddNetworkManuallyBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings collects the 4 tagged views into bindings[0..3].
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private FragmentAddNetworkManuallyBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Two local field slots: 0 watches networkName, 1 watches password.
    super(bindingComponent, root, 2);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (EditText) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (EditText) bindings[2];
    this.mboundView2.setTag(null);
    this.mboundView3 = (Button) bindings[3];
    this.mboundView3.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // executeBindings does not test single bits, so any nonzero value means a full rebind.
      mDirtyFlags = 0x10L;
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
    if (com.daldevio.homeonboarding.BR.viewModel == variableId) {
      setViewModel((AddNetworkManuallyViewModel) variable);
      return true;
    } else if (com.daldevio.homeonboarding.BR.listener == variableId) {
      setListener((AddNetworkManuallyListener) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable AddNetworkManuallyViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(com.daldevio.homeonboarding.BR.viewModel);
    super.requestRebind();
  }

  @Override
  public void setListener(@Nullable AddNetworkManuallyListener listener) {
    this.mListener = listener;
    synchronized (this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(com.daldevio.homeonboarding.BR.listener);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Only whole-object notices (BR._all) are taken; others return false and leave the flags as
    // they are.
    if (fieldId != com.daldevio.homeonboarding.BR._all) {
      return false;
    }
    synchronized (this) {
      // The slot picks the bit: slot 0 gives 0x4, slot 1 gives 0x8.
      mDirtyFlags |= 0x4L << localFieldId;
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // Cleared before reading, so a change during the pass raises the flags again and schedules
      // another pass.
      mDirtyFlags = 0;
    }
    AddNetworkManuallyViewModel viewModel = mViewModel;
    AddNetworkManuallyListener listener = mListener;
    ObservableField<String> networkName = viewModel == null ? null : viewModel.getNetworkName();
    ObservableField<String> password = viewModel == null ? null : viewModel.getPassword();
    // Moves each slot's listener to the current view model's field and drops the old one; with no
    // view model the slot is cleared.
    updateRegistration(0, networkName);
    updateRegistration(1, password);
    // TextViewBindingAdapter.setText skips text equal to what is shown, so writing back what the
    // user typed does not move the cursor or loop through the inverse listener.
    TextViewBindingAdapter.setText(mboundView1, networkName == null ? null : networkName.get());
    TextViewBindingAdapter.setText(mboundView2, password == null ? null : password.get());
    TextViewBindingAdapter.setTextWatcher(mboundView1, null, null, null, mboundView1androidTextAttrChanged);
    TextViewBindingAdapter.setTextWatcher(mboundView2, null, null, null, mboundView2androidTextAttrChanged);
    // With no listener the click listener is removed, so the button does nothing.
    mboundView3.setOnClickListener(listener == null ? null : v -> listener.onConnectClicked());
  }
}
