/*
 * Exposes one WorkManager-prefixed log tag, computed once, with no instantiation possible.
 */
package unnamed

import androidx.work.Logger

abstract class ConstraintTrackerTag private constructor() {
    companion object {
        private val TAG: String = Logger.tagWithPrefix("ConstraintTracker")

        fun getTag(): String = ConstraintTrackerTag.TAG
    }
}
