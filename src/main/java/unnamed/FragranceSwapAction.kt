/*
 * Click handler emitting INSERT_SWAP_FRAGRANCE when the fragrance flag is set and SCENT_NOTES
 * otherwise, without checking connectivity.
 */
package unnamed

import androidx.compose.runtime.State

class FragranceSwapAction(
    private val onAction: (action: DiffuserScreenAction) -> Unit,
    private val fragranceFlag: State<Boolean>
) : () -> Unit {
    override fun invoke() {
        onAction(if (fragranceFlag.value) DiffuserScreenAction.INSERT_SWAP_FRAGRANCE else DiffuserScreenAction.SCENT_NOTES)
    }
}
