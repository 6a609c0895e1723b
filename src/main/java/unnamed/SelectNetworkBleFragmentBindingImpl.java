// Data-binding class for layout/select_network_ble_fragment.xml, written as the data-binding compiler generates it.

package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.daldevio.baseui.utility.RecyclerLayout;
import com.daldevio.datasources.entity.DeviceDetailsEntity;
import com.daldevio.homeonboarding.R;

/**
 * Concrete binding that maps the inflated view tree onto fields and records changed variables as
 * bits in a mask. Each executeBindings pass then applies only the expressions those bits cover.
 */
public class SelectNetworkBleFragmentBindingImpl extends SelectNetworkBleFragmentBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Maps each id-bearing view to its slot in the bindings array. Slots 5 to 9 have ids but no
   * expressions, while slots 0 to 4 are the root and the four views with expressions.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.swipe_refresh, 5);
    sViewsWithIds.put(R.id.network_list, 6);
    sViewsWithIds.put(R.id.manual_network_text, 7);
    sViewsWithIds.put(R.id.bottom_sheet_layout, 8);
    sViewsWithIds.put(R.id.expand_arrow, 9);
  }

  @NonNull
  private final CoordinatorLayout mboundView0;
  // android:onClick="@{() -> presenter.onDeviceInfoClicked()}"
  @NonNull
  private final LinearLayout mboundView1;
  // android:text="@{deviceDetails.deviceMacAddress}"
  @NonNull
  private final TextView mboundView2;
  // android:text="@{String.valueOf(deviceDetails.hwVersion)}"
  @NonNull
  private final TextView mboundView3;
  // android:text="@{String.valueOf(deviceDetails.fwVersion)}"
  @NonNull
  private final TextView mboundView4;
  /**
   * Dirty bits: 0x1 means the presenter changed, 0x2 the device details changed, and 0x8 means
   * everything. The value starts at -1, so all bits are set until the constructor's invalidateAll
   * runs.
   */
  private long mDirtyFlags = -1;

  public SelectNetworkBleFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 10 is the number of binding slots, numbered 0 to 9.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }

  private SelectNetworkBleFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots 8, 9, 6 and 5 become the base class's bottomSheetLayout, expandArrow, networkList and
    // swipeRefresh. Slot 7 is located but has no field.
    super(bindingComponent, root, 0, (LinearLayout) bindings[8], (ImageView) bindings[9], (RecyclerView) bindings[6],
        (SwipeRefreshLayout) bindings[5]);
    this.mboundView0 = (CoordinatorLayout) bindings[0];
    // Each bound view's tag is cleared once it is found, so the view keeps no lookup tag.
    this.mboundView0.setTag(null);
    this.mboundView1 = (LinearLayout) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (TextView) bindings[2];
    this.mboundView2.setTag(null);
    this.mboundView3 = (TextView) bindings[3];
    this.mboundView3.setTag(null);
    this.mboundView4 = (TextView) bindings[4];
    this.mboundView4.setTag(null);
    // Stores this binding on the root, so bind can later find it from the view.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Replaces all the flags with 0x8 alone. Both masks in executeBindings, 0x9 and 0xa, include
      // 0x8, so all three blocks run on the next pass.
      mDirtyFlags = 0x8L;
    }
    // Schedules executeBindings for later rather than running it immediately.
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
    // Routes the generic BR ids to the typed setters. An unknown id returns false, telling the
    // caller that the variable does not belong to this layout.
    if (com.daldevio.homeonboarding.BR.viewModel == variableId) {
      setViewModel((SelectNetworkBleViewModel) variable);
      return true;
    } else if (com.daldevio.homeonboarding.BR.presenter == variableId) {
      setPresenter((DeviceInfoPresenter) variable);
      return true;
    } else if (com.daldevio.homeonboarding.BR.deviceDetails == variableId) {
      setDeviceDetails((DeviceDetailsEntity) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable SelectNetworkBleViewModel viewModel) {
    this.mViewModel = viewModel;
  }

  @Override
  public void setPresenter(@Nullable DeviceInfoPresenter presenter) {
    this.mPresenter = presenter;
    synchronized (this) {
      // Bit 0x1 makes the next pass rebuild the click listener, since 0x1 & 0x9 is non-zero.
      mDirtyFlags |= 0x1L;
    }
    // Notifies property observers of the binding before the rebind is requested.
    notifyPropertyChanged(com.daldevio.homeonboarding.BR.presenter);
    super.requestRebind();
  }

  @Override
  public void setDeviceDetails(@Nullable DeviceDetailsEntity deviceDetails) {
    this.mDeviceDetails = deviceDetails;
    synchronized (this) {
      // Bit 0x2 makes the next pass rewrite the three device texts, since 0x2 & 0xa is non-zero.
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(com.daldevio.homeonboarding.BR.deviceDetails);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered, so field changes never trigger a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      // The flags are copied and cleared under the lock. A setter called during the pass therefore
      // sets fresh bits for the next pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Each variable is read once into a local, so the whole pass works with one consistent value.
    DeviceInfoPresenter presenter = mPresenter;
    DeviceDetailsEntity deviceDetails = mDeviceDetails;
    if ((dirtyFlags & 0x9L) != 0) {
      // A null presenter removes the listener. Otherwise the lambda captures the presenter read
      // for this pass.
      mboundView1.setOnClickListener(presenter == null ? null : v -> presenter.onDeviceInfoClicked());
    }
    // When the details are null, the three texts keep whatever they showed before rather than
    // being cleared.
    if ((dirtyFlags & 0xaL) != 0 && deviceDetails != null) {
      mboundView2.setText(deviceDetails.getDeviceMacAddress());
      mboundView3.setText(String.valueOf(deviceDetails.getHwVersion()));
      mboundView4.setText(String.valueOf(deviceDetails.getFwVersion()));
    }
    if ((dirtyFlags & 0x8L) != 0) {
      // Runs only when 0x8 is set. The list's layout does not depend on any variable, so it is
      // applied on invalidation only.
      ViewBindingsKt.setRecyclerLayout(this.networkList, RecyclerLayout.LINEAR_VERTICAL);
    }
  }
}
