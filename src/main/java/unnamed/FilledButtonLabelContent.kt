/*
 * Composable label for the save button whose text depends on setupMode.
 */
package unnamed

import androidx.compose.runtime.Composable

class FilledButtonLabelContent(
    private val setupMode: SetupMode
) {
    @Composable
    fun saveButtonContent(filledButtonScope: FilledButtonScope) {
        // Only CREATE_SCHEDULE gets the save-schedule text; every other SetupMode value falls back
        // to the save-changes text.
        val saveText = if (setupMode == SetupMode.CREATE_SCHEDULE) {
            StringResources3.resolve(Res.string.schedule_setup_save_schedule)
        } else {
            StringResources3.resolve(Res.string.schedule_setup_save_changes)
        }
        ButtonText(text = saveText)
    }
}
