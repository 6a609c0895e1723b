// Data-binding class for layout/dialog_leave_onboarding.xml, written as the data-binding compiler generates it.

package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.daldevio.base.R;

/**
 * Abstract base for the leave-onboarding dialog: its confirm and cancel buttons plus a
 * LeaveOnboardingCallback variable that the layout can use.
 */
public abstract class DialogLeaveOnboardingBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button btnConfirm;

  @NonNull
  public final android.widget.Button btnCancel;

  /**
   * Backing field of the callback variable; it is protected so the subclass can write it in
   * setCallback.
   */
  @Bindable
  protected unnamed.LeaveOnboardingCallback mCallback;

  protected DialogLeaveOnboardingBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.Button btnConfirm, android.widget.Button btnCancel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnConfirm = btnConfirm;
    this.btnCancel = btnCancel;
  }

  /**
   * Left abstract; how a new callback reaches the views is up to the subclass.
   */
  public abstract void setCallback(@Nullable unnamed.LeaveOnboardingCallback callback);

  @Nullable
  public unnamed.LeaveOnboardingCallback getCallback() {
    // Returns whatever callback was last stored, which may be null.
    return mCallback;
  }

  @NonNull
  public static DialogLeaveOnboardingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates dialog_leave_onboarding with the default DataBindingComponent; attachToRoot has
    // LayoutInflater's meaning.
    return ViewDataBinding.<DialogLeaveOnboardingBinding>inflateInternal(inflater, R.layout.dialog_leave_onboarding, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DialogLeaveOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and unattached; the caller adds the root view.
    return ViewDataBinding.<DialogLeaveOnboardingBinding>inflateInternal(inflater, R.layout.dialog_leave_onboarding, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static DialogLeaveOnboardingBinding bind(@NonNull View view) {
    // Binds a view already inflated from dialog_leave_onboarding rather than inflating a new one.
    return (DialogLeaveOnboardingBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.dialog_leave_onboarding);
  }
}
