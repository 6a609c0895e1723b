package unnamed

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.EmojiString

/**
 * State of the fragrance set-up screen: the fragrance of each bay (in bay order) and the diffuser's name.
 */
data class FragranceSetupUiState(
    val bays: Map<DiffuserBayType, BayFragranceState> = emptyMap(),
    val diffuserName: EmojiString? = null,
)
