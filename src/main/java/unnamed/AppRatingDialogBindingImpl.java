// Data-binding class for layout/app_rating_dialog.xml, written as the data-binding compiler generates it.

package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import com.daldevio.android.R;
import com.daldevio.android.apprating.AppRatingViewModel;

/**
 * Concrete binding for app_rating_dialog that pushes the view model's rating text into a text view
 * and wires the submit, not-now and never buttons to the listener. The setters record what changed
 * in mDirtyFlags and request a rebind. executeBindings later takes and clears the flags under the
 * lock and updates only the views whose inputs are dirty. The rating text is an ObservableInt
 * registered as local field 0, so onFieldChange marks it again whenever its value changes, and the
 * next pass sets the new text.
 */
public class AppRatingDialogBindingImpl extends AppRatingDialogBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // Only the rating bar is looked up by id, in slot 5; slot 0 is the root and slots 1 to 4 hold
    // the bound views, so the array has 6 entries.
    sViewsWithIds.put(R.id.rating_bar, 5);
  }

  @NonNull
  private final LinearLayout mboundView0;
  // android:text="@{viewModel.ratingText}"
  @NonNull
  private final TextView mboundView1;
  // android:onClick="@{() -> listener.onSubmitClicked()}"
  @NonNull
  private final Button mboundView2;
  // android:onClick="@{() -> listener.onNotNowClicked()}"
  @NonNull
  private final Button mboundView3;
  // android:onClick="@{() -> listener.onNeverClicked()}"
  @NonNull
  private final Button mboundView4;
  private long mDirtyFlags = -1;

  public AppRatingDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private AppRatingDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1, (RatingBar) bindings[5]);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (TextView) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (Button) bindings[2];
    this.mboundView2.setTag(null);
    this.mboundView3 = (Button) bindings[3];
    this.mboundView3.setTag(null);
    this.mboundView4 = (Button) bindings[4];
    this.mboundView4.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Flag bits: 0x1 is the rating text, 0x2 the view model, 0x4 the listener and 0x8 a full
      // pass. invalidateAll only needs 0x8 because both masks in executeBindings include it.
      mDirtyFlags = 0x8L;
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
    // Any other id returns false, which tells the caller that this layout has no such variable.
    if (com.daldevio.android.BR.viewModel == variableId) {
      setViewModel((AppRatingViewModel) variable);
      return true;
    }
    if (com.daldevio.android.BR.listener == variableId) {
      setListener((AppRatingClickListener) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable AppRatingViewModel viewModel) {
    // The field is written before the flag is set, so the pass that the flag triggers reads the
    // new view model.
    this.mViewModel = viewModel;
    synchronized (this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(com.daldevio.android.BR.viewModel);
    super.requestRebind();
  }

  @Override
  public void setListener(@Nullable AppRatingClickListener listener) {
    this.mListener = listener;
    synchronized (this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(com.daldevio.android.BR.listener);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // An ObservableInt reports its changes under BR._all, so that is the only field id matched,
    // and only for local field 0.
    if (localFieldId == 0 && fieldId == com.daldevio.android.BR._all) {
      // viewModel.ratingText changed
      synchronized (this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    AppRatingViewModel viewModel = mViewModel;
    AppRatingClickListener listener = mListener;
    // 0xb is 0x1, 0x2 and 0x8 combined. Example: setViewModel sets 0x2; 0x2 & 0xb is 0x2, so the
    // text is rebound, but 0x2 & 0xc is 0, so the click listeners are left alone.
    if ((dirtyFlags & 0xbL) != 0) {
      ObservableInt viewModelRatingText = viewModel != null ? viewModel.getRatingText() : null;
      // Moves the observation in slot 0 to the current ObservableInt, which drops the previous
      // view model's; with null it only stops observing.
      updateRegistration(0, viewModelRatingText);
      if (viewModelRatingText != null) {
        // TextView.setText(int) takes the value as a string resource id; with a null view model or
        // rating text, the view keeps its last text.
        this.mboundView1.setText(viewModelRatingText.get());
      }
    }
    // 0xc is the listener bit or a full pass.
    if ((dirtyFlags & 0xcL) != 0) {
      // A null listener leaves the buttons without click listeners; each lambda captures the
      // listener read at the start of this pass.
      this.mboundView2.setOnClickListener(listener == null ? null : v -> listener.onSubmitClicked());
      this.mboundView3.setOnClickListener(listener == null ? null : v -> listener.onNotNowClicked());
      this.mboundView4.setOnClickListener(listener == null ? null : v -> listener.onNeverClicked());
    }
  }
}
