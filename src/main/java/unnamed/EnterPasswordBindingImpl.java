// Data-binding class for layout/enter_password.xml, written as the data-binding compiler generates it.

package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

/**
 * Binds the view model's state text to a label, the password field two ways with its error, and
 * the view's submit action to the button. A change to either variable or to any of three
 * observable fields schedules one rebind of every view.
 */
public class EnterPasswordBindingImpl extends EnterPasswordBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  @NonNull
  private final LinearLayout mboundView0;
  // android:text="@{viewModel.passwordState}"
  @NonNull
  private final TextView mboundView1;
  // android:text="@={viewModel.passwordValidator.value}" android:error="@{viewModel.passwordValidator.error}"
  @NonNull
  private final EditText mboundView2;
  // android:onClick="@{() -> view.submitPassword()}"
  @NonNull
  private final Button mboundView3;
  /**
   * Dirty bits: 0x1 view model, 0x2 view, 0x4, 0x8 and 0x10 for observable slots 0 to 2; starting
   * at -1 means a binding is pending from construction.
   */
  private long mDirtyFlags = -1;

  /**
   * Copies each user edit into the password field; with no view model the edit lives only in the
   * view. Writing the field schedules a rebind that sets the same text back, and the text adapter
   * skips text that already matches, so the round trip ends there.
   */
  private final InverseBindingListener mboundView2androidTextAttrChanged = new InverseBindingListener() {
    @Override
    public void onChange() {
      SetupPasswordViewModel viewModel = mViewModel;
      if (viewModel != null) {
        viewModel.getPasswordValidator().getValue().set(TextViewBindingAdapter.getTextString(mboundView2));
      }
    }
  };

  public EnterPasswordBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Four views are mapped: bindings[0] is the root layout and 1 to 3 are the label, input and
    // button, in layout order.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private EnterPasswordBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 3 is the number of slots executeBindings registers, indices 0 to 2.
    super(bindingComponent, root, 3);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (TextView) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (EditText) bindings[2];
    this.mboundView2.setTag(null);
    this.mboundView3 = (Button) bindings[3];
    this.mboundView3.setTag(null);
    setRootTag(root);
    // Schedules the first executeBindings so the views show the initial values.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Any nonzero value would do, since executeBindings rebinds every view whatever bits are
      // set.
      mDirtyFlags = 0x20L;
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
    // Returning false for any other id tells the caller this layout has no such variable.
    if (com.daldevio.homeonboarding.BR.viewModel == variableId) {
      setViewModel((SetupPasswordViewModel) variable);
      return true;
    } else if (com.daldevio.homeonboarding.BR.view == variableId) {
      setView((PasswordSetupView) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable SetupPasswordViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized (this) {
      // The new model reaches the views only when the scheduled executeBindings runs.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(com.daldevio.homeonboarding.BR.viewModel);
    super.requestRebind();
  }

  @Override
  public void setView(@Nullable PasswordSetupView view) {
    this.mView = view;
    synchronized (this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(com.daldevio.homeonboarding.BR.view);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Only a change reported for the whole object marks its slot dirty; any other property id
    // returns false and causes no rebind.
    if (fieldId != com.daldevio.homeonboarding.BR._all) {
      return false;
    }
    synchronized (this) {
      // Slot 0, the state text, sets 0x4; slot 1, the password, 0x8; slot 2, the error, 0x10.
      mDirtyFlags |= 0x4L << localFieldId;
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // Flags are cleared before reading, so a change that arrives during this pass schedules
      // another.
      mDirtyFlags = 0;
    }
    SetupPasswordViewModel viewModel = mViewModel;
    PasswordSetupView view = mView;
    ObservableField<String> networkName = viewModel == null ? null : viewModel.getPasswordState();
    ObservableField<String> password = viewModel == null ? null : viewModel.getPasswordValidator().getValue();
    ObservableField<String> error = viewModel == null ? null : viewModel.getPasswordValidator().getError();
    // Re-registering moves each slot's listener to the current model's fields; a null field
    // empties the slot, so a replaced model stops triggering rebinds.
    updateRegistration(0, networkName);
    updateRegistration(1, password);
    updateRegistration(2, error);
    // With no view model, the label text, input text and error are all cleared.
    mboundView1.setText(networkName == null ? null : networkName.get());
    TextViewBindingAdapter.setText(mboundView2, password == null ? null : password.get());
    mboundView2.setError(error == null ? null : error.get());
    // The inverse listener is reinstalled on every pass, so edits keep flowing to whichever model
    // is bound now.
    TextViewBindingAdapter.setTextWatcher(mboundView2, null, null, null, mboundView2androidTextAttrChanged);
    // With no view the button gets no listener, and taps do nothing.
    mboundView3.setOnClickListener(view == null ? null : v -> view.submitPassword());
  }
}
