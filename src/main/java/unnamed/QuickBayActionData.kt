package unnamed

import androidx.compose.ui.geometry.Rect
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.datasources.entity.diffuser.HomeDiffuser

/** A long-pressed bay of the diffuser list: where its icon sits on screen, which bay, and its diffuser (for the quick actions overlay). */
data class QuickBayActionData(
    val rect: Rect,
    val bayType: DiffuserBayType,
    val diffuser: HomeDiffuser,
)
