package unnamed

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.EmojiString
import com.daldevio.datasources.entity.DiffuserUpdateStatus
import com.daldevio.datasources.entity.diffuser.DefaultController
import com.daldevio.datasources.entity.diffuser.DiffuserController
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings

/** What the immersive control screen shows of one home diffuser. */
data class ImmersiveUiState(
    val diffuserModel: DiffuserModel,
    val diffuserId: String,
    val selectedBayType: DiffuserBayType,
    val bayStates: Map<DiffuserBayType, ImmersiveFragrance>,
    val flags: ImmersiveFlags,
    val name: EmojiString = EmojiString(""),
    val isOnline: Boolean = true,
    val activeController: DiffuserController = DefaultController(DiffuserBayType.NONE),
    val lightSettings: DiffuserLightSettings = DiffuserLightSettings.DEFAULT_LIGHT_SETTINGS,
    val status: DiffuserUpdateStatus = DiffuserUpdateStatus.IDLE,
    val isLightPickerVisible: Boolean = false
)
