// Data-binding class for layout/fragment_simple_web.xml, written as the data-binding compiler generates it.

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
import com.daldevio.baseui.viewmodel.SimpleWebViewModel;

/**
 * Abstract binding for a simple web screen built from two included layouts, a toolbar and a base
 * web view, each exposed as its own binding, plus a bindable SimpleWebViewModel.
 */
public abstract class FragmentSimpleWebBinding extends ViewDataBinding {
  /**
   * Binding of the included fragment_base_web_view; the implementation hands it this binding's
   * view model.
   */
  @NonNull
  public final FragmentBaseWebViewBinding browser;

  /**
   * Binding of the included toolbar layout.
   */
  @NonNull
  public final ToolbarBinding toolbarInclude;

  @Bindable
  protected SimpleWebViewModel mViewModel;

  protected FragmentSimpleWebBinding(Object _bindingComponent, View _root, int _localFieldCount, FragmentBaseWebViewBinding browser, ToolbarBinding toolbarInclude) {
    super(_bindingComponent, _root, _localFieldCount);
    // Both fields are final, set once from slots the implementation pulls out of mapBindings.
    this.browser = browser;
    this.toolbarInclude = toolbarInclude;
  }

  public abstract void setViewModel(@Nullable SimpleWebViewModel viewModel);

  @Nullable
  public SimpleWebViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentSimpleWebBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates fragment_simple_web together with both included layouts and returns the outer
    // binding.
    return ViewDataBinding.<FragmentSimpleWebBinding>inflateInternal(inflater, R.layout.fragment_simple_web, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentSimpleWebBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<FragmentSimpleWebBinding>inflateInternal(inflater, R.layout.fragment_simple_web, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentSimpleWebBinding bind(@NonNull View view) {
    // The cast assumes view is the root of fragment_simple_web.
    return (FragmentSimpleWebBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_simple_web);
  }
}
