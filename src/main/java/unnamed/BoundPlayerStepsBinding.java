/*
 * Data binding for the reset-device steps screen. It wires two buttons to a ResetDeviceListener
 * presenter, turns the progress bar on or off from the view model's progress ObservableBoolean,
 * and shows either the factory-only steps or the soft-reset secondary button according to the view
 * model's reset type. Setters and observable callbacks only set dirty bits and request a rebind.
 * executeBindings later reads and clears those bits under the lock and updates just the views they
 * cover. The view model is watched in observable slot 1 and its progress flag in slot 0, and
 * onFieldChange routes changes by those slots.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import android.widget.ProgressBar;
import android.widget.LinearLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import com.google.android.material.button.MaterialButton;
import com.daldevio.base.R;
import com.daldevio.homeonboarding.BR;

/**
 * Binds layout/fragment_reset_device.xml (the reset steps). Dirty bits: 1 means the progress observable changed, 2 means the
 * view model changed, 4 means the presenter was set, and 8 means a full rebind. The initial -1
 * marks every bit dirty.
 */
public class BoundPlayerStepsBinding extends FragmentResetDeviceBinding {
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Lists the views that have ids but no binding expressions, so mapBindings puts them at array
     * indexes 11 to 19.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public long dirtyFlags = -1L;
    public final ScrollView scrollView;
    public final ProgressBar progressView;
    /**
     * Both listeners are created once in the constructor and attached to the buttons only when bit
     * 8, the full rebind, is set.
     */
    public final View.OnClickListener primaryClickListener;
    public final View.OnClickListener secondaryClickListener;

    static {
        sViewsWithIds.put(R.id.space_top, 11);
        sViewsWithIds.put(R.id.ic_pura_device_mode_btn, 12);
        sViewsWithIds.put(R.id.ic_arrow, 13);
        sViewsWithIds.put(R.id.space_middle, 14);
        sViewsWithIds.put(R.id.steps_list, 15);
        sViewsWithIds.put(R.id.step_1_text, 16);
        sViewsWithIds.put(R.id.step_2_text, 17);
        sViewsWithIds.put(R.id.step_3_text, 18);
        sViewsWithIds.put(R.id.space_bottom, 19);
    }

    public BoundPlayerStepsBinding(DataBindingComponent bindingComponent, View root) {
        // Gathers the layout's 20 views into an array indexed by slot. Tagged views occupy 0 to 10
        // and the id-only views occupy 11 to 19.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }

    public BoundPlayerStepsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Every cast depends on these fixed slot indexes. Swapping an index in the layout or in
        // sViewsWithIds would cast the wrong view.
        super(bindingComponent, root, 2, (MaterialButton) bindings[8], (MaterialButton) bindings[10], (ImageView) bindings[13], (ImageView) bindings[12], (Space) bindings[19], (Space) bindings[14], (Space) bindings[11], (TextView) bindings[1], (TextView) bindings[16], (TextView) bindings[2], (TextView) bindings[17], (TextView) bindings[3], (TextView) bindings[18], (TextView) bindings[4], (TextView) bindings[5], (TextView) bindings[6], (TextView) bindings[7], (LinearLayout) bindings[15]);
        primaryButton.setTag((Object) null);
        secondaryButton.setTag((Object) null);
        scrollView = (ScrollView) bindings[0];
        scrollView.setTag((Object) null);
        progressView = (ProgressBar) bindings[9];
        progressView.setTag((Object) null);
        stepOneText.setTag((Object) null);
        stepTwoText.setTag((Object) null);
        stepThreeText.setTag((Object) null);
        stepFourText.setTag((Object) null);
        step4Text.setTag((Object) null);
        stepFiveText.setTag((Object) null);
        step5Text.setTag((Object) null);
        setRootTag(root);
        // Both lambdas pass through onClick with a source id, 1 for the primary button and 2 for
        // the secondary one.
        secondaryClickListener = v -> onClick(2, v);
        primaryClickListener = v -> onClick(1, v);
        // Requests a full rebind, so the first executeBindings sets the listeners, the step
        // labels, the button states and the visibility.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning 8 replaces any pending bits. Since 8 falls inside the 11, 10 and 8 masks
            // in executeBindings, every view group is refreshed.
            dirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.presenter == variableId) {
            setPresenter((ResetDeviceListener) variable);
            return true;
        }
        if (BR.viewModel == variableId) {
            setViewModel((ResetDeviceViewModel) variable);
            return true;
        }
        // Unknown variable ids return false, which tells the caller the variable does not belong
        // to this layout.
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 holds the progress ObservableBoolean and slot 1 holds the view model, matching
        // the updateRegistration calls.
        switch (localFieldId) {
            case 0:
                return onStateChanged((ObservableBoolean) object, fieldId);
            case 1:
                return onViewModelChanged((ResetDeviceViewModel) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onStateChanged(ObservableBoolean observable, int fieldId) {
        // Only a whole-object change (BR._all) dirties the progress bit. Any other field id is
        // ignored and returns false.
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setPresenter(ResetDeviceListener Presenter) {
        mPresenter = Presenter;
        synchronized (this) {
            // Bit 4 is outside the 11, 10 and 8 masks, so a presenter change alone updates no
            // views. onClick reads mPresenter at click time instead.
            dirtyFlags |= 4;
        }
        notifyPropertyChanged(BR.presenter);
        super.requestRebind();
    }

    @Override
    public void setViewModel(ResetDeviceViewModel viewModel) {
        // Registering the new view model in slot 1 makes its changes arrive through onFieldChange
        // case 1.
        updateRegistration(1, viewModel);
        this.mViewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 2;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    public final boolean onViewModelChanged(ResetDeviceViewModel viewModel2, int fieldId) {
        // A whole-object change on the view model sets bit 2, which recomputes both the progress
        // state and the reset-type visibility.
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    public final void onClick(int sourceId, View callbackArg_0) {
        // Source 1 calls onContinue and source 2 calls onFactoryResetClicked. A null presenter
        // turns the click into a no-op.
        if (sourceId != 1) {
            if (sourceId == 2) {
                ResetDeviceListener Presenter2 = mPresenter;
                if (Presenter2 != null) {
                    Presenter2.onFactoryResetClicked();
                }
            }
        } else {
            ResetDeviceListener Presenter1 = mPresenter;
            if (Presenter1 != null) {
                Presenter1.onContinue();
            }
        }
    }

    @Override
    public void executeBindings() {
        long dirtyFlags2;
        ConnectionType resetType;
        synchronized (this) {
            // The bits are copied and cleared under the lock, so changes that arrive during this
            // pass set fresh bits for the next one.
            dirtyFlags2 = dirtyFlags;
            dirtyFlags = 0;
        }
        ResetDeviceViewModel viewModel2 = mViewModel;
        // Mask 11 covers bits 1, 2 and 8 (progress, view model, full rebind). For example, a
        // progress change sets bit 1: 1 & 11 = 1 updates the enabled states and the progress bar,
        // while 1 & 10 = 0 skips the reset-type visibility.
        long dirtyFlags3 = dirtyFlags2 & 11;
        boolean inProgress = false;
        boolean notInProgress = false;
        boolean isFactory = false;
        boolean isSoft = false;
        if (dirtyFlags3 != 0) {
            ObservableBoolean state = null;
            // The reset type is re-read only when the view model changed or on a full rebind (mask
            // 10 = bits 2 and 8). A null view model leaves both flags false.
            if ((dirtyFlags2 & 10) != 0) {
                if (viewModel2 != null) {
                    resetType = viewModel2.getDeviceResetType();
                } else {
                    resetType = null;
                }
                isFactory = resetType == ConnectionType.FACTORY;
                isSoft = resetType == ConnectionType.SOFT;
            }
            if (viewModel2 != null) {
                state = viewModel2.getProgress();
            }
            // Registering slot 0 on every pass keeps it tracking whichever progress observable the
            // current view model returns.
            updateRegistration(0, state);
            if (state != null) {
                inProgress = state.get();
            }
            // With no progress observable, inProgress stays false, so both buttons are enabled and
            // the progress bar is gone.
            notInProgress = !inProgress;
        }
        if (dirtyFlags3 != 0) {
            primaryButton.setEnabled(notInProgress);
            secondaryButton.setEnabled(notInProgress);
            progressView.setVisibility(inProgress ? View.VISIBLE : View.GONE);
        }
        if ((dirtyFlags2 & 8) != 0) {
            primaryButton.setOnClickListener(primaryClickListener);
            secondaryButton.setOnClickListener(secondaryClickListener);
            // The step labels are fixed format results, so they are set only on a full rebind.
            TextViewBindingAdapter.setText(stepOneText, stepOneText.getResources().getString(R.string.global_step, new Object[]{1}));
            TextViewBindingAdapter.setText(stepTwoText, stepTwoText.getResources().getString(R.string.global_step, new Object[]{2}));
            TextViewBindingAdapter.setText(stepThreeText, stepThreeText.getResources().getString(R.string.global_step, new Object[]{3}));
            TextViewBindingAdapter.setText(stepFourText, stepFourText.getResources().getString(R.string.global_step, new Object[]{4}));
            TextViewBindingAdapter.setText(stepFiveText, stepFiveText.getResources().getString(R.string.global_step, new Object[]{5}));
        }
        if ((dirtyFlags2 & 10) != 0) {
            // The secondary button shows only for a soft reset, and steps four and five show only
            // for a factory reset. A null reset type hides all of them.
            secondaryButton.setVisibility(isSoft ? View.VISIBLE : View.GONE);
            stepFourText.setVisibility(isFactory ? View.VISIBLE : View.GONE);
            step4Text.setVisibility(isFactory ? View.VISIBLE : View.GONE);
            stepFiveText.setVisibility(isFactory ? View.VISIBLE : View.GONE);
            step5Text.setVisibility(isFactory ? View.VISIBLE : View.GONE);
        }
    }
}
