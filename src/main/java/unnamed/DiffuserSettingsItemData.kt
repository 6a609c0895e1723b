package unnamed

import com.daldevio.cardiffusercontrol.diffusersettings.DiffuserSettingsItemType

/**
 * One row of the car diffuser settings list: its type, the current value shown beside the label
 * (null for none) and the action a tap runs (null leaves the row disabled).
 */
data class DiffuserSettingsItemData(
    val type: DiffuserSettingsItemType,
    val value: String?,
    val action: (() -> Unit)?,
)
