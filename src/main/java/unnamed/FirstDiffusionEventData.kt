package unnamed

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.datasources.entity.diffuser.HomeDiffuserBay

/**
 * A first diffusion that started during set-up: the diffuser, the bay the timer runs on (its type and data), the
 * diffuser's model and the timer's length in hours.
 */
data class FirstDiffusionEventData(
    val diffuserId: String,
    val selectedBay: Pair<DiffuserBayType, HomeDiffuserBay>,
    val diffuserModel: DiffuserModel,
    val timerDuration: Int
)
