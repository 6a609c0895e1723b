/*
 * Backs one stepper step for data binding. While a determinate step is RUNNING, it switches the
 * label from the step number to the truncated progress percentage.
 */
package com.daldevio.homeonboarding.regularsetup.stepper

import androidx.databinding.BaseObservable
import com.daldevio.homeonboarding.BR
import unnamed.bindable
import unnamed.bindableWithListener

class StepViewModel(stepNumber: String, initialState: StepStatefulView.StepState, stepDesc: String = "", indeterminate: Boolean = true) : BaseObservable() {
    var showingPercent = !indeterminate && initialState == StepStatefulView.StepState.RUNNING
        private set

    /**
     * While showingPercent is set, each progress change rewrites the label; toInt truncates, so
     * 99.9 becomes "99%".
     */
    var stepProgress: Float by bindableWithListener(0f, BR::class.java) { _, newValue ->
        if (showingPercent) {
            this.stepNumber = "${newValue.toInt()}%"
        }
    }
    /**
     * Any label other than the current percent string is saved, so with number "2" and progress
     * 37, showPercent shows "37%" and showNumber restores "2".
     */
    var stepNumber: String by bindableWithListener(stepNumber, BR::class.java) { _, newValue ->
        if (newValue != "${stepProgress.toInt()}%") originalStepNumber = newValue
    }
    private var originalStepNumber = stepNumber
    var stepDesc: String by bindable(stepDesc, BR::class.java)
    /**
     * This reads the constructor's indeterminate argument, so later changes to the indeterminate
     * property do not affect this switch.
     */
    var stepState: StepStatefulView.StepState by bindableWithListener(initialState, BR::class.java) { _, newValue ->
        if (!indeterminate) {
            if (newValue == StepStatefulView.StepState.RUNNING)
                showPercent()
            else
                showNumber()
        }
    }
    var indeterminate: Boolean by bindable(indeterminate, BR::class.java)

    fun showNumber() {
        showingPercent = false
        stepNumber = originalStepNumber
    }

    fun showPercent() {
        showingPercent = true
        stepNumber = "${stepProgress.toInt()}%"
    }
}
