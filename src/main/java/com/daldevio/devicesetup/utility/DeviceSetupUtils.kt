/*
 * Picks display resources for a diffuser. The composable returns an optional caption built from a
 * name and a bay, and the extension maps each model to a front-image drawable. Both are pure
 * lookups with no state.
 */
package com.daldevio.devicesetup.utility

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.isMini
import com.daldevio.datasources.entity.diffuser.DiffuserNameData
import com.daldevio.devicesetup.R


/**
 * The function returns null when there is nothing worth showing, the bare name when no bay
 * applies, and otherwise a formatted string resource that combines the name with the bay index. It
 * must run inside composition because it calls stringResource.
 */
@Composable
fun formatDiffuserIdentifier(
    string: EmojiString?,
    bayType: DiffuserBayType,
    diffuserModel: DiffuserModel
): String? {
    return when {
        // A null or empty value, a name equal to the unset-name entry, or a mini model all
        // suppress the caption.
        string?.value.isNullOrEmpty() ||
                string == DiffuserNameData.UNSET_DIFFUSER_NAME.name || diffuserModel.isMini() -> {
            null
        }
        bayType == DiffuserBayType.NONE -> {
            string?.value
        }
        else -> {
            // The value is known to be non-empty here, so the empty-string fallback only satisfies
            // the nullable type.
            stringResource(
                R.string.unknown_fragrance_dialog_diffuser_identifier,
                string?.value ?: "",
                bayType.bayIndex
            )
        }
    }
}

/**
 * Models without their own entry fall back to the v4 front image.
 */
fun DiffuserModel.getDiffuserImage(): Int {
    return when (this) {
        DiffuserModel.PURA_3 -> R.drawable.ic_diffuser_front_v3
        DiffuserModel.PURA_5 -> R.drawable.ic_diffuser_front_v5
        DiffuserModel.PURA_CAR -> R.drawable.ic_car_diffuser_small
        DiffuserModel.PURA_CAR_PRO -> R.drawable.ic_diffuser_pura_car_pro
        DiffuserModel.PURA_PLUS -> R.drawable.ic_diffuser_plus
        DiffuserModel.PURA_MINI -> R.drawable.ic_diffuser_mini
        else -> R.drawable.ic_diffuser_front_v4
    }
}
