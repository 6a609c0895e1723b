// Data-binding class for layout/app_rating_dialog.xml, written as the data-binding compiler generates it.

package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.daldevio.android.R;
import com.daldevio.android.apprating.AppRatingViewModel;

/**
 * Binding of layout app_rating_dialog: it exposes the rating bar by id and holds two bindable
 * variables, an AppRatingViewModel for the rating text and an AppRatingClickListener for the three
 * buttons. The setters are abstract so that AppRatingDialogBindingImpl can mark its dirty flags
 * and request a rebind. The getters return the last value set, which is null until a setter runs.
 * inflate and bind create or wrap the view with the default binding component.
 */
public abstract class AppRatingDialogBinding extends ViewDataBinding {
  @NonNull
  public final RatingBar ratingBar;

  @Bindable
  protected AppRatingViewModel mViewModel;

  @Bindable
  protected AppRatingClickListener mListener;

  protected AppRatingDialogBinding(Object _bindingComponent, View _root, int _localFieldCount, RatingBar ratingBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ratingBar = ratingBar;
  }

  /**
   * Accepts null; AppRatingDialogBindingImpl then stops observing the rating text and leaves the
   * text view as it was.
   */
  public abstract void setViewModel(@Nullable AppRatingViewModel viewModel);

  @Nullable
  public AppRatingViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * With null, AppRatingDialogBindingImpl removes the click listener from each of the three
   * buttons on the next pass.
   */
  public abstract void setListener(@Nullable AppRatingClickListener listener);

  @Nullable
  public AppRatingClickListener getListener() {
    return mListener;
  }

  @NonNull
  public static AppRatingDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<AppRatingDialogBinding>inflateInternal(inflater, R.layout.app_rating_dialog, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AppRatingDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<AppRatingDialogBinding>inflateInternal(inflater, R.layout.app_rating_dialog, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static AppRatingDialogBinding bind(@NonNull View view) {
    return (AppRatingDialogBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.app_rating_dialog);
  }
}
