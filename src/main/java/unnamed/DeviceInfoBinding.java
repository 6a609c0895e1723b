/*
 * Binds a device info screen. It maps the inflated views and watches a view model and its two
 * observables. It then pushes device details, a close click handler, visibility and a state string
 * into the views. Setters and observable callbacks only set bits in dirtyFlags and schedule a
 * rebind. executeBindings later takes and clears those bits under the lock and updates only the
 * views whose bits are set. The bits are: 0x1 state observable, 0x2 in-progress flag, 0x4 view
 * model, 0x8 device details, 0x10 presenter, 0x20 initial full pass. Registration slots 0, 1 and 2
 * match the cases in onFieldChange.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.legacy.widget.Space;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import at.grabner.circleprogress.CircleProgressView;

import com.daldevio.base.R;
import com.daldevio.base.entities.DiffuserVersion;
import com.daldevio.baseui.utility.SimpleStatefulLayout;

public class DeviceInfoBinding extends DataBindingBase implements ClickListenerImpl.Listener {
    public static final BaseViewBinding.IncludedLayouts includes = null;
    /**
     * Gives the bindings-array index for views found by id, 8 through 15; the constructor also
     * reads indices 0 through 7 from that same array.
     */
    public static final SparseIntArray sViewsWithIds;
    public final FrameLayout frameLayout;
    public final CoordinatorLayout mboundView1;
    public final SimpleStatefulLayout mboundView2;
    public final CircleProgressView progressView;
    public final View.OnClickListener closeClickListener;
    // Pending rebind flags, one bit per observed property
    public long dirtyFlags;

    static {
        final SparseIntArray sparseArray = new SparseIntArray();
        sViewsWithIds = sparseArray;
        sparseArray.put(Ids.space_middle1, 8);
        sparseArray.put(Ids.img_wifi_signal, 9);
        sparseArray.put(Ids.space_middle2, 10);
        sparseArray.put(Ids.wifi_recycler_refresh_layout, 11);
        sparseArray.put(Ids.bottom_sheet, 12);
        sparseArray.put(Ids.device_info_title, 13);
        sparseArray.put(Ids.device_mac_address_title, 14);
        sparseArray.put(Ids.device_versions_title, 15);
    }

    public DeviceInfoBinding(final BindingComponent dataBindingComponent, final View view) {
        // 16 is the size of the bindings array, one slot for each index 0 to 15 that the other
        // constructor reads.
        this(dataBindingComponent, view, BaseViewBinding.mapBindings(dataBindingComponent, view, 16, DeviceInfoBinding.includes, DeviceInfoBinding.sViewsWithIds));
    }

    public DeviceInfoBinding(final BindingComponent dataBindingComponent, final View view, final Object[] array) {
        // 3 is the number of observable registration slots, matching slots 0, 1 and 2 used with
        // updateRegistration.
        super(dataBindingComponent, view, 3, (ConstraintLayout) array[12], (ImageButton) array[4], (TextView) array[13], (TextView) array[5], (TextView) array[14], (TextView) array[6], (TextView) array[15], (ImageView) array[9], (Space) array[8], (Space) array[10], (RecyclerView) array[3], (SwipeRefreshLayout) array[11]);
        // This value does not last: requestRebind at the end of the constructor overwrites it with
        // 0x20 alone.
        this.dirtyFlags = -1L;
        this.closeButton.setTag(null);
        this.macAddressText.setTag(null);
        this.versionsText.setTag(null);
        this.frameLayout = (FrameLayout) array[0];
        this.frameLayout.setTag(null);
        this.mboundView1 = (CoordinatorLayout) array[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (SimpleStatefulLayout) array[2];
        this.mboundView2.setTag(null);
        this.progressView = (CircleProgressView) array[7];
        this.progressView.setTag(null);
        this.wifiRecycler.setTag(null);
        this.setRootView(view);
        // The 1 is the listener id handed back to onClick, which ignores it because this is the
        // only click listener here.
        this.closeClickListener = new ClickListenerImpl(this, 1);
        this.requestRebind();
    }

    /**
     * Only the whole-object change id BR._all marks bit 0x2 for the in-progress observable in slot
     * 1; any other property id returns false.
     */
    private boolean onChangeViewModelFlag(final BooleanObservable booleanObservable, final int n) {
        if (n == BR._all) {
            synchronized (this) {
                this.dirtyFlags |= 0x2L;

                return true;
            }
        }
        return false;
    }

    /**
     * Same rule for the state observable in slot 0, which marks bit 0x1.
     */
    private boolean onChangeViewModelState(final MutableStringState mutableStringState, final int n) {
        if (n == BR._all) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;

                return true;
            }
        }
        return false;
    }

    @Override
    public void setDeviceDetails(DeviceDetails deviceDetails) {
        this.deviceDetails = deviceDetails;
        synchronized (this) {
            // Device details are not observed, so this setter is the only place bit 0x8 gets set.
            this.dirtyFlags |= 0x8L;
        }
        this.notifyPropertyChanged(BR.deviceDetails);
        super.scheduleRebind();
    }

    @Override
    public void setPresenter(final DeviceInfoPresenter presenter) {
        this.presenter = presenter;
        synchronized (this) {
            this.dirtyFlags |= 0x10L;
        }
        this.notifyPropertyChanged(BR.view);
        super.scheduleRebind();
    }

    @Override
    public void setViewModel(final SelectNetworkBleViewModel viewModel) {
        // Registering in slot 2 routes later change events from this view model to onFieldChange
        // case 2.
        this.updateRegistration(2, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            this.dirtyFlags |= 0x4L;
        }
        this.notifyPropertyChanged(BR.viewModel);
        super.scheduleRebind();
    }

    public final boolean onChangeViewModel(final SelectNetworkBleViewModel selectNetworkBleViewModel, final int n) {
        if (n == BR._all) {
            synchronized (this) {
                this.dirtyFlags |= 0x4L;

                return true;
            }
        }
        return false;
    }

    @Override
    public final void onClick(final int ignored, final View view) {
        // Reading into a local means the null check and the call see the same presenter, even if
        // setPresenter runs in between.
        final DeviceInfoPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.onBackClicked();
        }
    }

    @Override
    public void executeBindings() {
        boolean showContent = false;
        long dirtyFlags;
        synchronized (this) {
            // Flags are copied and cleared under the lock, so changes that arrive while bindings
            // run set fresh bits for the next pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        final DeviceDetails deviceDetails = this.deviceDetails;
        final SelectNetworkBleViewModel viewModel = this.viewModel;
        String macAddress;
        String versionsString;
        // 0x28 means device details changed (0x8) or this is the initial pass (0x20). Null details
        // leave every part null, so the format string gets nulls as arguments.
        if ((dirtyFlags & 0x28L) != 0x0L) {
            OperatingEnv operatingEnv;
            DiffuserVersion fwVersion;
            DiffuserVersion hwVersion;
            if (deviceDetails != null) {
                macAddress = deviceDetails.getFormattedMacAddress();
                operatingEnv = deviceDetails.getOperatingEnv();
                fwVersion = deviceDetails.getFwVersion();
                hwVersion = deviceDetails.getHwVersion();
            }
            else {
                hwVersion = null;
                macAddress = null;
                operatingEnv = null;
                fwVersion = null;
            }
            String abbreviation;
            if (operatingEnv != null) {
                abbreviation = operatingEnv.getAbbreviation();
            }
            else {
                abbreviation = null;
            }
            versionsString = this.versionsText.getResources().getString(R.string.device_info_versions_format, hwVersion, fwVersion, abbreviation);
        }
        else {
            versionsString = null;
            macAddress = null;
        }
        String state;
        boolean inProgress;
        // 0x27 covers either observable, the view model or the initial pass. The inner masks 0x25
        // and 0x26 then split this into the state part and the in-progress part.
        if ((dirtyFlags & 0x27L) != 0x0L) {
            if ((dirtyFlags & 0x25L) != 0x0L) {
                MutableStringState stateObservable;
                if (viewModel != null) {
                    stateObservable = viewModel.getStateObservable();
                }
                else {
                    stateObservable = null;
                }
                // Registering on every pass tracks the view model's current observable, so a new
                // view model gets its own state observable watched in slot 0.
                this.updateRegistration(0, stateObservable);
                if (stateObservable != null) {
                    state = (String) stateObservable.get();
                }
                else {
                    state = null;
                }
            }
            else {
                state = null;
            }
            if ((dirtyFlags & 0x26L) != 0x0L) {
                BooleanObservable inProgressObservable;
                if (viewModel != null) {
                    inProgressObservable = viewModel.getInProgressObservable();
                }
                else {
                    inProgressObservable = null;
                }
                this.updateRegistration(1, inProgressObservable);
                if (inProgressObservable != null) {
                    // With a null observable, showContent stays false, giving inProgress false and
                    // showContent true. With the observable true, inProgress is true and
                    // showContent false.
                    showContent = inProgressObservable.get();
                }
                inProgress = showContent;
                showContent = !showContent;
            }
            else {
                inProgress = false;
            }
        }
        else {
            inProgress = false;
            state = null;
        }
        if ((dirtyFlags & 0x20L) != 0x0L) {
            // Runs only on the initial pass, since no setter or observable sets 0x20: the click
            // listener and recycler setup are done once.
            this.closeButton.setOnClickListener(this.closeClickListener);
            ViewBindings.setRecyclerAnimator(this.wifiRecycler, RecyclerAnimator.DEFAULT);
            ViewBindings.setRecyclerLayout(this.wifiRecycler, RecyclerLayout.LINEAR_VERTICAL);
        }
        if ((dirtyFlags & 0x28L) != 0x0L) {
            TextBinder.bind(this.macAddressText, macAddress);
            TextBinder.bind(this.versionsText, versionsString);
        }
        if ((dirtyFlags & 0x26L) != 0x0L) {
            // Content and progress are always opposite: when in progress, the coordinator layout
            // is hidden and the progress circle shown.
            this.mboundView1.setVisibility(ViewBindings.toVisibility(showContent));
            this.progressView.setVisibility(ViewBindings.toVisibility(inProgress));
        }
        if ((dirtyFlags & 0x25L) != 0x0L) {
            this.mboundView2.setState(state);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public void requestRebind() {
        synchronized (this) {
            // Pending bits are replaced rather than ORed, with 0x20 alone. Since every mask in
            // executeBindings includes 0x20, this single bit refreshes all views.
            this.dirtyFlags = 32L;
        }
        this.scheduleRebind();
    }

    @Override
    public boolean onFieldChange(final int n, final Object o, final int n2) {
        // Case numbers are the registration slots given to updateRegistration: 0 state, 1
        // in-progress, 2 view model. The result reports whether a dirty bit was set.
        switch (n) {
            default: {
                return false;
            }
            case 2: {
                return this.onChangeViewModel((SelectNetworkBleViewModel) o, n2);
            }
            case 1: {
                return this.onChangeViewModelFlag((BooleanObservable) o, n2);
            }
            case 0: {
                return this.onChangeViewModelState((MutableStringState) o, n2);
            }
        }
    }
}
