// Data-binding class for layout/dialog_okay.xml, written as the data-binding compiler generates it.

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
 * Gives typed access to dialog_okay's title, message and confirm button views. A subclass
 * constructor fills the fields, and the static methods inflate or bind that layout through the
 * default binding component.
 */
public abstract class DialogOkayBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView titleText;

  @NonNull
  public final android.widget.TextView messageText;

  @NonNull
  public final android.widget.Button confirmButton;

  /**
   * _localFieldCount is the number of observable fields the subclass watches. It goes straight to
   * ViewDataBinding.
   */
  protected DialogOkayBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView titleText, android.widget.TextView messageText, android.widget.Button confirmButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = titleText;
    this.messageText = messageText;
    this.confirmButton = confirmButton;
  }

  @NonNull
  public static DialogOkayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates dialog_okay and returns the binding the library creates for it. attachToRoot
    // decides whether the inflated view is added to root.
    return ViewDataBinding.<DialogOkayBinding>inflateInternal(inflater, R.layout.dialog_okay, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DialogOkayBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<DialogOkayBinding>inflateInternal(inflater, R.layout.dialog_okay, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static DialogOkayBinding bind(@NonNull View view) {
    // For a view already inflated from dialog_okay. The cast assumes the library returned this
    // layout's binding.
    return (DialogOkayBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.dialog_okay);
  }
}
