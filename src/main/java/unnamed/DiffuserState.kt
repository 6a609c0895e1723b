/*
 * Models the states a diffuser can be in: loading, stopped, failed to load, fully loaded with its
 * id, name, location and enabled flag, or an initial value. Being sealed, it lets a when cover
 * every case without an else.
 */
package unnamed

import com.daldevio.base.utility.EmojiString
import com.daldevio.datasources.entity.diffuser.DiffuserLocation

sealed interface DiffuserState {
    data object Loading : DiffuserState

    data object Stopped : DiffuserState

    data object LoadingFailed : DiffuserState

    data class Loaded(
        val diffuserId: String,
        val isEnabled: Boolean,
        val diffuserLocation: DiffuserLocation?,
        val diffuserName: EmojiString,
        val isChangeInProgress: Boolean,
    ) : DiffuserState

    /**
     * Unlike Loaded, every field has a default, and a change starts out marked as in progress.
     */
    data class InitialValue(
        val isEnabled: Boolean = false,
        val diffuserLocation: DiffuserLocation? = null,
        val isChangeInProgress: Boolean = true,
    ) : DiffuserState
}
