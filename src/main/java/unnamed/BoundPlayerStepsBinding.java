package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.helper.widget.Flow;

import at.grabner.circleprogress.CircleProgressView;

import com.google.android.material.button.MaterialButton;
import com.daldevio.base.R;

/**
 * Binds the reset-steps layout. Dirty bits: 1 means the progress observable changed, 2 means the
 * view model changed, 4 means the presenter was set, and 8 means a full rebind. The initial -1
 * marks every bit dirty.
 */
public class BoundPlayerStepsBinding extends BaseStepsBinding implements ClickListenerImpl.Listener {
    public static final BindingBase.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots 11–19 of the bindings array. Slots 0–10 are tagged views.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public long dirtyFlags = -1L;
    public final ScrollView scrollView;
    public final CircleProgressView progressView;
    public final View.OnClickListener primaryClickListener;
    public final View.OnClickListener secondaryClickListener;

    static {
        sViewsWithIds.put(ViewIds.space_top, 11);
        sViewsWithIds.put(ViewIds.ic_pura_device_mode_btn, 12);
        sViewsWithIds.put(ViewIds.ic_arrow, 13);
        sViewsWithIds.put(ViewIds.space_middle, 14);
        sViewsWithIds.put(ViewIds.steps_list, 15);
        sViewsWithIds.put(ViewIds.step_1_text, 16);
        sViewsWithIds.put(ViewIds.step_2_text, 17);
        sViewsWithIds.put(ViewIds.step_3_text, 18);
        sViewsWithIds.put(ViewIds.space_bottom, 19);
    }

    public BoundPlayerStepsBinding(DataBindingComponent bindingComponent, View root) {
        // 20 is the number of slots, indices 0 to 19.
        this(bindingComponent, root, BindingBase.mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }

    public BoundPlayerStepsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the count of observed fields. Slot 0 is the progress observable and slot 1 is the
        // view model, matching onFieldChange. The tags are cleared after the views are found.
        super(bindingComponent, root, 2, (MaterialButton) bindings[8], (MaterialButton) bindings[10], (ImageView) bindings[13], (ImageView) bindings[12], (Space) bindings[19], (Space) bindings[14], (Space) bindings[11], (TextView) bindings[1], (TextView) bindings[16], (TextView) bindings[2], (TextView) bindings[17], (TextView) bindings[3], (TextView) bindings[18], (TextView) bindings[4], (TextView) bindings[5], (TextView) bindings[6], (TextView) bindings[7], (Flow) bindings[15]);
        primaryButton.setTag((Object) null);
        secondaryButton.setTag((Object) null);
        scrollView = (ScrollView) bindings[0];
        scrollView.setTag((Object) null);
        progressView = (CircleProgressView) bindings[9];
        progressView.setTag((Object) null);
        stepOneText.setTag((Object) null);
        stepTwoText.setTag((Object) null);
        stepThreeText.setTag((Object) null);
        stepFourText.setTag((Object) null);
        stepFourDivider.setTag((Object) null);
        stepFiveText.setTag((Object) null);
        stepFiveDivider.setTag((Object) null);
        setRootTag(root);
        // The ids 1 and 2 must match the branches in onClick.
        secondaryClickListener = new ClickListenerImpl(this, 2);
        primaryClickListener = new ClickListenerImpl(this, 1);
        requestRebind();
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
    public void requestRebind() {
        synchronized (this) {
            // This assigns rather than ORs the bit. 8 alone still runs every section: 8 & 11 and 8
            // & 10 are both nonzero.
            dirtyFlags = 8;
        }
        invalidateBindings();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onStateChanged((BooleanObservable) object, fieldId);
            case 1:
                return onViewModelChanged((ResetDeviceViewModel) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onStateChanged(BooleanObservable observable, int fieldId) {
        // Only a change of the whole object marks the binding dirty. Other field ids return false.
        if (fieldId == ID._all) {
            synchronized (this) {
                dirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setPresenter(Presenter Presenter) {
        presenter = Presenter;
        synchronized (this) {
            dirtyFlags |= 4;
        }
        notifyPropertyChanged(ID.view);
        super.invalidateBindings();
    }

    @Override
    public void setViewModel(ResetDeviceViewModel viewModel) {
        // Observing slot 1 before storing the model means later changes from the new model set bit
        // 2.
        observeField(1, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 2;
        }
        notifyPropertyChanged(ID.viewModel);
        super.invalidateBindings();
    }

    public final boolean onViewModelChanged(ResetDeviceViewModel viewModel2, int fieldId) {
        if (fieldId == ID._all) {
            synchronized (this) {
                dirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        // Ids other than 1 and 2 are ignored, and a null presenter drops the click.
        if (sourceId != 1) {
            if (sourceId == 2) {
                Presenter Presenter2 = presenter;
                if (Presenter2 != null) {
                    Presenter2.onSecondaryClick();
                }
            }
        } else {
            Presenter Presenter1 = presenter;
            if (Presenter1 != null) {
                Presenter1.onPrimaryClick();
            }
        }
    }

    @Override
    public void executeBindings() {
        long dirtyFlags2;
        ConnectionType resetType;
        synchronized (this) {
            // The flags are taken and cleared under the lock. Changes that arrive during binding
            // then stay pending for the next pass.
            dirtyFlags2 = dirtyFlags;
            dirtyFlags = 0;
        }
        ResetDeviceViewModel viewModel2 = viewModel;
        // 11 = 1|2|8: a progress change, a model change or a full rebind.
        long dirtyFlags3 = dirtyFlags2 & 11;
        boolean inProgress = false;
        boolean notInProgress = false;
        boolean isFactory = false;
        boolean isSoft = false;
        if (dirtyFlags3 != 0) {
            BooleanObservable state = null;
            // 10 = 2|8: the reset type is reread only on a model change or a full rebind, not when
            // only progress flips.
            if ((dirtyFlags2 & 10) != 0) {
                if (viewModel2 != null) {
                    resetType = viewModel2.getDeviceResetType();
                } else {
                    resetType = null;
                }
                // A null model or type leaves both flags false. That hides the secondary button
                // and steps four and five.
                isFactory = resetType == ConnectionType.FACTORY;
                isSoft = resetType == ConnectionType.SOFT;
            }
            if (viewModel2 != null) {
                state = viewModel2.getProgress();
            }
            // Slot 0 is re-registered on every pass, so a new model's progress observable is
            // followed.
            observeField(0, state);
            if (state != null) {
                inProgress = state.get();
            }
            // With no model or no state, the screen counts as idle: buttons are enabled and the
            // progress view is hidden.
            notInProgress = !inProgress;
        }
        if (dirtyFlags3 != 0) {
            primaryButton.setEnabled(notInProgress);
            secondaryButton.setEnabled(notInProgress);
            progressView.setVisibility(ViewBindings.toVisibility(inProgress));
        }
        // The listeners and the step labels 1 to 5 are set only on a full rebind.
        if ((dirtyFlags2 & 8) != 0) {
            primaryButton.setOnClickListener(primaryClickListener);
            secondaryButton.setOnClickListener(secondaryClickListener);
            TextBinder.setText(stepOneText, stepOneText.getResources().getString(R.string.global_step, new Object[]{1}));
            TextBinder.setText(stepTwoText, stepTwoText.getResources().getString(R.string.global_step, new Object[]{2}));
            TextBinder.setText(stepThreeText, stepThreeText.getResources().getString(R.string.global_step, new Object[]{3}));
            TextBinder.setText(stepFourText, stepFourText.getResources().getString(R.string.global_step, new Object[]{4}));
            TextBinder.setText(stepFiveText, stepFiveText.getResources().getString(R.string.global_step, new Object[]{5}));
        }
        if ((dirtyFlags2 & 10) != 0) {
            // The secondary button appears only for SOFT. Steps four and five and their dividers
            // appear only for FACTORY.
            secondaryButton.setVisibility(ViewBindings.toVisibility(isSoft));
            stepFourText.setVisibility(ViewBindings.toVisibility(isFactory));
            stepFourDivider.setVisibility(ViewBindings.toVisibility(isFactory));
            stepFiveText.setVisibility(ViewBindings.toVisibility(isFactory));
            stepFiveDivider.setVisibility(ViewBindings.toVisibility(isFactory));
        }
    }
}
