package unnamed

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.FragranceContainerDetails
import com.daldevio.designsystem.utility.FragrancesCapContainerDetails
import com.daldevio.base.R

/**
 * What SetFragranceScreen hands the model's layout (wall, plus, mini): per bay the vial and wick-cap
 * visibility and Y offsets and the vial image, the step's texts, back and the two buttons.
 */
data class SetFragranceScreenProps(
    val isFragranceOneVialContainerVisible: Boolean,
    val isFragranceOneWickCapVisible: Boolean,
    val isFragranceTwoVialContainerVisible: Boolean,
    val isFragranceTwoWickCapVisible: Boolean,
    val fragranceOneVialContainerYOffset: Animatable<Float, AnimationVector1D>,
    val fragranceTwoVialContainerYOffset: Animatable<Float, AnimationVector1D>,
    val fragranceOneWickCapYOffset: Animatable<Float, AnimationVector1D>,
    val fragranceTwoWickCapYOffset: Animatable<Float, AnimationVector1D>,
    val fragranceOneVialUrl: String?,
    val fragranceTwoVialUrl: String?,
    val stepContent: StepContent,
    val onBackClick: () -> Unit,
    val primaryButtonDetails: ButtonDetails,
    val secondaryButtonDetails: ButtonDetails?,
) {
    val fragranceOneContainer
        get() = FragranceContainerDetails(fragranceOneVialUrl, fragranceOneVialContainerYOffset, isFragranceOneVialContainerVisible)
    val fragranceTwoContainer
        get() = FragranceContainerDetails(fragranceTwoVialUrl, fragranceTwoVialContainerYOffset, isFragranceTwoVialContainerVisible)
    val fragranceOneCap get() = FragrancesCapContainerDetails(fragranceOneWickCapYOffset, isFragranceOneWickCapVisible)
    val fragranceTwoCap get() = FragrancesCapContainerDetails(fragranceTwoWickCapYOffset, isFragranceTwoWickCapVisible)
}

/** The heading and text of the set-fragrance step. */
data class StepContent(val title: String, val description: String)

/** Remove asks to take the vial out, Inserted confirms the new vial; every other state asks to insert one. */
@Composable
fun rememberStepContent(uiState: FragranceState): StepContent = when (uiState) {
    is FragranceState.Remove -> StepContent(
        stringResource(R.string.set_fragrance_remove_vial_title),
        stringResource(R.string.set_fragrance_remove_vial_description)
    )
    is FragranceState.Inserted -> StepContent(
        stringResource(R.string.set_fragrance_vial_inserted_title),
        stringResource(R.string.set_fragrance_vial_inserted_description)
    )
    else -> StepContent(
        stringResource(R.string.set_fragrance_insert_vial_title),
        stringResource(R.string.set_fragrance_insert_vial_description)
    )
}
