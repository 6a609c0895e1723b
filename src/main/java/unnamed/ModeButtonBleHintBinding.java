// Data-binding class for layout/mode_button_ble_hint.xml, written as the data-binding compiler generates it.

package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.daldevio.homeonboarding.R;

/**
 * Binding for a hint layout with no variables. Its only typed view is closeButton, and callers
 * attach its listener themselves.
 */
public abstract class ModeButtonBleHintBinding extends ViewDataBinding {
  /**
   * Filled from bindings slot 1, the view with id close_button.
   */
  @NonNull
  public final Button closeButton;

  /**
   * The subclass constructor passes the button in after mapBindings has found it.
   */
  protected ModeButtonBleHintBinding(Object _bindingComponent, View _root, int _localFieldCount, Button closeButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.closeButton = closeButton;
  }

  @NonNull
  public static ModeButtonBleHintBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<ModeButtonBleHintBinding>inflateInternal(inflater, R.layout.mode_button_ble_hint, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ModeButtonBleHintBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the XML's root layout params are not applied, and the view is returned
    // unattached.
    return ViewDataBinding.<ModeButtonBleHintBinding>inflateInternal(inflater, R.layout.mode_button_ble_hint, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static ModeButtonBleHintBinding bind(@NonNull View view) {
    // The view must be the root of an inflated mode_button_ble_hint layout.
    return (ModeButtonBleHintBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.mode_button_ble_hint);
  }
}
