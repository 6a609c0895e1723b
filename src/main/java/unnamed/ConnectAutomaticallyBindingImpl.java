// Data-binding class for layout/connect_automatically.xml, written as the data-binding compiler generates it.

package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ConnectAutomaticallyBindingImpl extends ConnectAutomaticallyBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  @NonNull
  private final LinearLayout mboundView0;
  // android:text="@{viewModel.ssid}"
  @NonNull
  private final TextView mboundView1;
  // android:onClick="@{() -> listener.confirm()}"
  @NonNull
  private final Button mboundView2;
  // android:onClick="@{() -> listener.reject()}"
  @NonNull
  private final Button mboundView3;
  /**
   * Bit 0x1 marks the view model, 0x2 the listener and 0x4 a full invalidation; the initial -1 is
   * replaced by 0x4 when the constructor calls invalidateAll.
   */
  private long mDirtyFlags = -1;

  public ConnectAutomaticallyBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The 4 is the slot count: slot 0 is the root LinearLayout, and slots 1 to 3 are the text view
    // and the two buttons.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private ConnectAutomaticallyBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // There are zero observed fields: the view model is read but never watched, so a changed SSID
    // shows only after another rebind.
    super(bindingComponent, root, 0);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (TextView) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (Button) bindings[2];
    this.mboundView2.setTag(null);
    this.mboundView3 = (Button) bindings[3];
    this.mboundView3.setTag(null);
    setRootTag(root);
    // Schedules the first bind so the views are filled even if no variable is ever set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x4L;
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
    // Returns true only for the view model and listener ids; any other id is reported as not
    // handled.
    if (com.daldevio.homeonboarding.BR.viewModel == variableId) {
      setViewModel((ConnectAutomaticallyViewModel) variable);
      return true;
    } else if (com.daldevio.homeonboarding.BR.listener == variableId) {
      setListener((ConnectAutomaticallyListener) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable ConnectAutomaticallyViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(com.daldevio.homeonboarding.BR.viewModel);
    // The views change on the scheduled pass, not inside this setter.
    super.requestRebind();
  }

  @Override
  public void setListener(@Nullable ConnectAutomaticallyListener listener) {
    this.mListener = listener;
    synchronized (this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(com.daldevio.homeonboarding.BR.listener);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // The flags are cleared without being read: every pass rewrites the text and both click
      // listeners, whichever variable changed.
      mDirtyFlags = 0;
    }
    ConnectAutomaticallyViewModel viewModel = mViewModel;
    ConnectAutomaticallyListener listener = mListener;
    mboundView1.setText(viewModel == null ? null : viewModel.getSsid());
    // Each lambda captures the listener read above, so a later setListener takes effect only once
    // the next pass runs.
    mboundView2.setOnClickListener(listener == null ? null : v -> listener.confirm());
    mboundView3.setOnClickListener(listener == null ? null : v -> listener.reject());
  }
}
