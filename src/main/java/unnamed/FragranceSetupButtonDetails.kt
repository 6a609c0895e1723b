/*
 * Chooses the label, click handler and enabled flag for the primary and secondary buttons of the
 * fragrance setup screen. The choice depends on the diffuser model, on which bays hold a
 * fragrance, and on whether the first bay's fragrance was detected. Both functions check PURA_MINI
 * first and then branch on the bay flags in the same order. The state where the primary button
 * offers to scan the next fragrance is the same state where the secondary button offers to skip
 * bay 2. Both functions read string resources, so they must be called from composition.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.utility.ButtonDetails

@Composable
fun FragranceSetupPrimaryButtonDetails(
    deviceType: DiffuserModel,
    uiState: FragranceSetupUiState,
    onSkipBay: () -> Unit,
    onContinue: () -> Unit,
    onScanNextFragrance: () -> Unit
): ButtonDetails {
    // On PURA_3, a filled first bay leads to scanning the next fragrance whether or not it was
    // detected, and every non-MINI button stays enabled.
    val isPuraThree = deviceType == DiffuserModel.PURA_3
    return when {
        deviceType == DiffuserModel.PURA_MINI -> {
            ButtonDetails(
                text = stringResource(R.string.global_continue),
                action = when (uiState.hasFirstBayFragrance) {
                    true -> onContinue
                    false -> {
                        { }
                    }
                },
                isEnabled = uiState.hasFirstBayFragrance
            )
        }

        // With no bay set, only PURA_3 keeps the button enabled; the branches below use the
        // same rule.
        uiState.hasFirstBayFragrance && uiState.hasSecondBayFragrance -> {
            ButtonDetails(
                text = stringResource(R.string.global_continue),
                action = onContinue,
                isEnabled = (uiState.hasFirstBayFragrance || uiState.hasSecondBayFragrance) || isPuraThree
            )
        }

        // The case with both bays filled was matched above, so this branch runs only with the
        // second bay empty.
        uiState.hasFirstBayFragrance && (!uiState.isFirstBayFragranceDetected || isPuraThree) -> {
            ButtonDetails(
                text = stringResource(R.string.scan_next_fragrance),
                action = onScanNextFragrance,
                isEnabled = (uiState.hasFirstBayFragrance || uiState.hasSecondBayFragrance) || isPuraThree
            )
        }

        else -> {
            // This branch is reached when the first bay is empty, or when a non-PURA_3 device has
            // a detected first bay.
            when (isPuraThree) {
                true -> {
                    ButtonDetails(
                        text = stringResource(R.string.scan_fragrance_vial),
                        action = onScanNextFragrance,
                        isEnabled = (uiState.hasFirstBayFragrance || uiState.hasSecondBayFragrance) || isPuraThree
                    )
                }

                else -> {
                    // For example, a non-PURA_3 device with a detected first bay and an empty
                    // second bay shows an enabled Continue that skips the bay. With neither bay
                    // set, the same button is disabled.
                    ButtonDetails(
                        text = stringResource(R.string.global_continue),
                        action = onSkipBay,
                        isEnabled = (uiState.hasFirstBayFragrance || uiState.hasSecondBayFragrance) || isPuraThree
                    )
                }
            }
        }
    }
}

@Composable
fun FragranceSetupSecondaryButtonDetails(
    deviceType: DiffuserModel,
    uiState: FragranceSetupUiState,
    onScanFragranceVial: () -> Unit,
    onChangeFragrance: () -> Unit,
    onSkipBay: (() -> Unit)? = null,
): ButtonDetails {
    val isPuraThree = deviceType == DiffuserModel.PURA_3
    return when {
        deviceType == DiffuserModel.PURA_MINI -> {
            when {
                uiState.hasFirstBayFragrance -> {
                    // The count of 1 picks the singular form, since this model is handled with one
                    // bay.
                    ButtonDetails(
                        text = pluralStringResource(R.plurals.change_fragrance_vial, 1),
                        action = onChangeFragrance
                    )
                }
                else -> {
                    ButtonDetails(
                        text = stringResource(R.string.scan_fragrance_vials),
                        action = onScanFragranceVial
                    )
                }
            }
        }

        (uiState.isFirstBayFragranceDetected && !isPuraThree) ||
                !uiState.hasFirstBayFragrance ||
                uiState.hasSecondBayFragrance -> {
            // This branch is entered when the first bay is empty, the second bay is set, or a
            // non-PURA_3 device has a detected first bay. Only the both-filled case offers
            // changing two vials.
            when {
                uiState.hasFirstBayFragrance && uiState.hasSecondBayFragrance -> {
                    ButtonDetails(
                        text = pluralStringResource(R.plurals.change_fragrance_vial, 2),
                        action = onChangeFragrance
                    )
                }

                else -> {
                    ButtonDetails(
                        text = stringResource(R.string.scan_fragrance_vials),
                        action = onScanFragranceVial
                    )
                }
            }
        }

        else -> {
            // This branch is reached exactly when the first bay is filled, the second is empty,
            // and the first bay is undetected or the model is PURA_3. If onSkipBay is null, the
            // click does nothing.
            ButtonDetails(
                text = stringResource(R.string.skip_bay_2),
                action = { onSkipBay?.invoke() }
            )
        }
    }
}
