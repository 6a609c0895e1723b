// Data-binding class for layout/fragment_base_parent.xml, written as the data-binding compiler generates it.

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
 * Binding for a layout that declares no variables, so it has no fields or setters; it serves only
 * to inflate or attach the layout's root view.
 */
public abstract class FragmentBaseParentBinding extends ViewDataBinding {
  /**
   * The subclass passes 0 for _localFieldCount, as no observable is watched.
   */
  protected FragmentBaseParentBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * With attachToRoot true the inflated view is added to root; otherwise root only lends layout
   * params.
   */
  @NonNull
  public static FragmentBaseParentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<FragmentBaseParentBinding>inflateInternal(inflater, R.layout.fragment_base_parent, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent, so the view comes back detached.
   */
  @NonNull
  public static FragmentBaseParentBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<FragmentBaseParentBinding>inflateInternal(inflater, R.layout.fragment_base_parent, null, false, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Works on a view inflated from fragment_base_parent; the cast expects this binding type.
   */
  public static FragmentBaseParentBinding bind(@NonNull View view) {
    return (FragmentBaseParentBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_base_parent);
  }
}
