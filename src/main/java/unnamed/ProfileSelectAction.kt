/*
 * Each invocation sends DiffuserNavAction.ToIntroTutorial to the held onSelect callback.
 */
package unnamed

class ProfileSelectAction(private val onSelect: (DiffuserNavAction) -> Unit) {
    suspend operator fun invoke() = onSelect(DiffuserNavAction.ToIntroTutorial)
}
