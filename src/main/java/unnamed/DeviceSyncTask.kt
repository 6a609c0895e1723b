/*
 * Suspending task that hands the sync context and sheet to popBottomSheet.
 */
package unnamed

class DeviceSyncTask(
    private val syncContext: SyncContext,
    private val sheet: Hideable
) {
    suspend fun run() {
        BottomSheetUtils.popBottomSheet(syncContext, sheet)
    }
}
