/*
 * Suspending task that passes the sheet, entry and expanded flag to showBottomSheet.
 */
package unnamed

class SyncRunTask(
    private val syncContext: SyncContext,
    private val sheet: Hideable,
    private val entry: SettingsEntry,
    private val expanded: Boolean
) {
    suspend fun run() {
        BottomSheetUtils.showBottomSheet(syncContext, sheet, entry, expanded)
    }
}
