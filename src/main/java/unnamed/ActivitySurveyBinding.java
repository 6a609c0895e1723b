// Data-binding class for layout/activity_survey.xml, written as the data-binding compiler generates it.

package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.daldevio.survey.R;

/**
 * Binding of layout activity_survey, whose one exposed member, appBar, is the binding of the
 * included toolbar layout. The inflate overloads inflate the layout with the default binding
 * component and attach it to root only when asked. bind wraps a view already inflated from
 * activity_survey. ActivitySurveyBindingImpl, which DataBinderMapperImpl builds after checking the
 * root tag, supplies the toolbar binding.
 */
public abstract class ActivitySurveyBinding extends ViewDataBinding {
  @NonNull
  public final ToolbarBinding appBar;

  protected ActivitySurveyBinding(Object _bindingComponent, View _root, int _localFieldCount, ToolbarBinding appBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBar = appBar;
  }

  @NonNull
  public static ActivitySurveyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<ActivitySurveyBinding>inflateInternal(inflater, R.layout.activity_survey, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivitySurveyBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the caller adds the returned root itself.
    return ViewDataBinding.<ActivitySurveyBinding>inflateInternal(inflater, R.layout.activity_survey, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static ActivitySurveyBinding bind(@NonNull View view) {
    return (ActivitySurveyBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_survey);
  }
}
