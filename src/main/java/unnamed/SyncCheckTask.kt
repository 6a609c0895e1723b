/*
 * Tries to hide the sheet through BottomSheetUtils and calls onFailed only when that call returns
 * false.
 */
package unnamed

class SyncCheckTask(
    private val syncContext: SyncContext,
    private val sheet: Hideable,
    private val onFailed: () -> Unit
) {
    suspend fun run() {
        if (!BottomSheetUtils.hideBottomSheet(syncContext, sheet)) {
            onFailed()
        }
    }
}
