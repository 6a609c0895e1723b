// Data-binding class for layout/dialog_confirmation.xml, written as the data-binding compiler generates it.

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
 * Abstract base holding the confirmation dialog's two views that have ids;
 * DialogConfirmationBindingImpl finds them and passes them in.
 */
public abstract class DialogConfirmationBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView messageText;

  @NonNull
  public final android.widget.Button dismissButton;

  /**
   * _localFieldCount is the number of observed fields; the Impl passes 0, and its setVariable
   * accepts no variables.
   */
  protected DialogConfirmationBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView messageText, android.widget.Button dismissButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.messageText = messageText;
    this.dismissButton = dismissButton;
  }

  @NonNull
  public static DialogConfirmationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // inflateInternal inflates dialog_confirmation and binds it with the default
    // DataBindingComponent; attachToRoot has LayoutInflater's meaning.
    return ViewDataBinding.<DialogConfirmationBinding>inflateInternal(inflater, R.layout.dialog_confirmation, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DialogConfirmationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and unattached, so the caller adds the root view itself.
    return ViewDataBinding.<DialogConfirmationBinding>inflateInternal(inflater, R.layout.dialog_confirmation, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static DialogConfirmationBinding bind(@NonNull View view) {
    // Binds a view already inflated from dialog_confirmation rather than inflating a new one.
    return (DialogConfirmationBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.dialog_confirmation);
  }
}
