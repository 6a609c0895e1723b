/*
 * Pairs room name data with an observable selection flag that starts false.
 */
package unnamed

import androidx.databinding.ObservableBoolean
import com.daldevio.datasources.entity.diffuser.DiffuserNameData

data class SelectRoomItemViewModel(
    val roomNameData: DiffuserNameData,
) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it; a copy starts
     * unselected.
     */
    val selectionState: ObservableBoolean = ObservableBoolean(DEFAULT_SELECTED_STATE)

    companion object {
        private const val DEFAULT_SELECTED_STATE: Boolean = false
    }
}
