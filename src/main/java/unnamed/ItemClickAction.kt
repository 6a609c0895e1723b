/*
 * Grid card click handler: runs the general click callback first, then reports the card's diffuser
 * type.
 */
package unnamed

import com.daldevio.base.entities.DiffuserType
import com.daldevio.base.entities.DiffuserTypeDetails

internal class ItemClickAction(
    private val onClick: () -> Unit,
    private val onSelected: (DiffuserType) -> Unit,
    private val details: DiffuserTypeDetails
) : () -> Unit {
    override fun invoke() {
        onClick()
        onSelected(details.diffuserType)
    }
}
