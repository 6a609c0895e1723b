/*
 * Shows a fragrance set-up screen from the view model's state. One primary button chooses its
 * action by priority. First, it scans the code of a bay whose vial is present but unidentified.
 * Otherwise it offers continue once both bays have an id. Otherwise it scans vials for the first
 * bay without a fragrance. The description changes once set-up is complete, and two text buttons
 * for detection help and an article are shown in every state.
 */
package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupMainWallViewModel
import com.daldevio.base.R

/**
 * The fragrance set-up screen of the 5 (no splash): both bays come from the diffuser; a vial it could not identify is
 * scanned by its code, a missing one by scanning the vials; continue once both bays are set.
 */
@Composable
fun FragranceSetupWallV5Screen(
    onHomeSplashInitialCheckComplete: () -> Unit,
    onClose: () -> Unit,
    onNeedHelpClick: () -> Unit,
    onScanFragranceTappedWithVial: (String, DiffuserBayType) -> Unit,
    onScanFragranceTapped: (DiffuserBayType) -> Unit,
    onNotDetectingFragrance: () -> Unit,
    onArticleClick: () -> Unit,
    model: FragranceSetupMainWallViewModel,
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so
    // changes made meanwhile reach the screen only when it returns.
    val uiState by model.uiState.collectAsStateWithLifecycle()
    // Takes the first bay, in map order, whose fragrance is unknown but has a vial id. Requiring
    // the id lets the scan button below assert it with !!.
    val unknownBay = uiState.bays.entries.firstOrNull { it.value.fragrance.isUnknown() && it.value.vialId != null }
    Column(modifier = Modifier.fillMaxSize().padding(bottom = PuraTheme.globalDimens.padding32)) {
        TopNavigationBar(Modifier, onClose, onNeedHelpClick)
        // weight(1f) gives the text area all leftover height, which keeps the buttons at the
        // bottom of the screen.
        Column(modifier = Modifier.weight(1f).padding(horizontal = PuraTheme.globalDimens.paddingLarge)) {
            FragranceSetupInfoTemplate(
                title = stringResource(R.string.fragrance_setup_v5_title_initial),
                description = stringResource(
                    if (uiState.isFragranceSetupComplete) R.string.fragrance_setup_description_both_vials_inserted
                    else R.string.fragrance_setup_v5_description_initial
                ),
                headingTextAlign = TextAlign.Left,
                textAlign = TextAlign.Left,
            )
        }
        when {
            // This branch comes first, so an unidentified vial is handled before continue is
            // offered.
            unknownBay != null -> FilledButton({ onScanFragranceTappedWithVial(unknownBay.value.vialId!!, unknownBay.key) }) {
                ButtonText(stringResource(R.string.scan_fragrance_code_btn))
            }
            uiState.isFragranceSetupComplete -> FilledButton(onHomeSplashInitialCheckComplete) {
                ButtonText(stringResource(R.string.global_continue))
            }
            else -> FilledButton({
                // If the first bay already has a fragrance, the scan targets the second bay;
                // otherwise it targets the first. For example, with both bays empty it picks
                // FIRST_BAY.
                onScanFragranceTapped(if (uiState.hasFirstBayFragrance) DiffuserBayType.SECOND_BAY else DiffuserBayType.FIRST_BAY)
            }) { ButtonText(stringResource(R.string.scan_fragrance_vials)) }
        }
        TextButton(onNotDetectingFragrance) { ButtonText(stringResource(R.string.fragrance_setup_dont_see_fragrance_button)) }
        TextButton(onArticleClick) { ButtonText(stringResource(R.string.global_learn_more)) }
    }
}
