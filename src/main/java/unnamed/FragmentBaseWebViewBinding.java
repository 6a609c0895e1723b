// Data-binding class for layout/fragment_base_web_view.xml, written as the data-binding compiler generates it.

package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.daldevio.base.R;
import com.daldevio.baseui.utility.SimpleStatefulLayout;
import com.daldevio.baseui.viewmodel.BaseViewModel;
import com.daldevio.designsystem.components.ObservableWebView;

/**
 * Binding for the web view layout: it exposes three views with ids as public fields and holds one
 * variable, a BaseViewModel whose state drives a stateful layout.
 */
public abstract class FragmentBaseWebViewBinding extends ViewDataBinding {
  /**
   * The public fields are the views with ids; a view bound only by an expression stays private in
   * the subclass.
   */
  @NonNull
  public final FrameLayout helperBrowserLayout;

  @NonNull
  public final SimpleStatefulLayout helperBrowserStateLayout;

  /**
   * Callers reach the web view through this field instead of looking it up by id.
   */
  @NonNull
  public final ObservableWebView webView;

  /**
   * Typed as BaseViewModel, so any view model extending it can be bound; the subclass reads only
   * its state field.
   */
  @Bindable
  protected BaseViewModel mViewModel;

  /**
   * The subclass passes the views from mapBindings in this parameter order; the fields are final
   * and set once here.
   */
  protected FragmentBaseWebViewBinding(Object _bindingComponent, View _root, int _localFieldCount, FrameLayout helperBrowserLayout, SimpleStatefulLayout helperBrowserStateLayout, ObservableWebView webView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.helperBrowserLayout = helperBrowserLayout;
    this.helperBrowserStateLayout = helperBrowserStateLayout;
    this.webView = webView;
  }

  /**
   * The subclass raises its dirty bit and schedules a rebind.
   */
  public abstract void setViewModel(@Nullable BaseViewModel viewModel);

  @Nullable
  public BaseViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * inflateInternal inflates fragment_base_web_view and builds the binding together; attachToRoot
   * decides whether the view is added to root.
   */
  @NonNull
  public static FragmentBaseWebViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<FragmentBaseWebViewBinding>inflateInternal(inflater, R.layout.fragment_base_web_view, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentBaseWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<FragmentBaseWebViewBinding>inflateInternal(inflater, R.layout.fragment_base_web_view, null, false, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Expects a view inflated from fragment_base_web_view.
   */
  public static FragmentBaseWebViewBinding bind(@NonNull View view) {
    return (FragmentBaseWebViewBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_base_web_view);
  }
}
