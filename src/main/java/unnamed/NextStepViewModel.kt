/*
 * Restores the step that follows this screen from the arguments bundle; it stays FINISH when no
 * bundle is given.
 */
package unnamed

import android.app.Application
import android.os.Build
import android.os.Bundle

abstract class NextStepViewModel(application: Application) : FlowTrackingViewModel(application) {
    var nextStep: NextStep = NextStep.FINISH
        private set

    override fun restoreState(arguments: Bundle?) {
        if (null != arguments) {
            // API 33 and above use the typed getSerializable; older versions read the value and
            // cast it.
            nextStep = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments.getSerializable(EXTRA_NEXT_STEP, NextStep::class.java)
            } else {
                arguments.getSerializable(EXTRA_NEXT_STEP) as? NextStep
            })!!
        }
    }

    companion object {
        const val EXTRA_NEXT_STEP = "com.daldevio.android.extra.next_step"
    }
}
