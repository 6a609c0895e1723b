package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R
import com.daldevio.base.R as HomeOnboardingR

/**
 * Branches are checked in order, so an earlier match wins even if a later condition also holds.
 */
@Composable
fun FragranceSetupPrimaryButtonDetails(
    deviceType: DiffuserModel,
    uiState: UiState,
    onSkipBay: () -> Unit,
    onContinue: () -> Unit,
    onScanNextFragrance: () -> Unit
): ButtonConfig {
    val isPuraThree = deviceType == DiffuserModel.PURA_3
    return when {
        // PURA_MINI: continue stays disabled and its action does nothing until the first bay is
        // set.
        deviceType == DiffuserModel.PURA_MINI -> {
            ButtonConfig(
                text = stringResource(R.string.global_continue),
                action = when (uiState.hasFirstBay) {
                    true -> onContinue
                    false -> {
                        { }
                    }
                },
                enabled = uiState.hasFirstBay
            )
        }

        // When bayData is true, only PURA_3 keeps the button enabled; the branches below use the
        // same rule.
        uiState.hasFirstBay && uiState.hasSecondBay -> {
            ButtonConfig(
                text = stringResource(R.string.global_continue),
                action = onContinue,
                enabled = !uiState.bayData || isPuraThree
            )
        }

        // PURA_3 ignores isFirstBayChecked, so it offers the next scan as soon as the first bay is
        // set.
        uiState.hasFirstBay && (!uiState.isFirstBayChecked || isPuraThree) -> {
            ButtonConfig(
                text = stringResource(HomeOnboardingR.string.scan_next_fragrance),
                action = onScanNextFragrance,
                enabled = !uiState.bayData || isPuraThree
            )
        }

        else -> {
            // Reached with no first bay, or on models other than PURA_3 when the first bay is
            // checked and no second bay is set. PURA_3 asks for a scan; others continue by
            // skipping the bay.
            when (isPuraThree) {
                true -> {
                    ButtonConfig(
                        text = stringResource(HomeOnboardingR.string.scan_fragrance_vial),
                        action = onScanNextFragrance,
                        enabled = !uiState.bayData || isPuraThree
                    )
                }

                else -> {
                    ButtonConfig(
                        text = stringResource(R.string.global_continue),
                        action = onSkipBay,
                        enabled = !uiState.bayData || isPuraThree
                    )
                }
            }
        }
    }
}

@Composable
fun FragranceSetupSecondaryButtonDetails(
    deviceType: DiffuserModel,
    uiState: UiState,
    onScanFragranceVial: () -> Unit,
    onChangeFragrance: () -> Unit,
    onSkipBay: (() -> Unit)? = null,
): ButtonConfig {
    val isPuraThree = deviceType == DiffuserModel.PURA_3
    return when {
        deviceType == DiffuserModel.PURA_MINI -> {
            when {
                uiState.hasFirstBay -> {
                    ButtonConfig(
                        text = pluralStringResource(HomeOnboardingR.plurals.change_fragrance_vial, 1),
                        action = onChangeFragrance
                    )
                }
                else -> {
                    ButtonConfig(
                        text = stringResource(HomeOnboardingR.string.scan_fragrance_vials),
                        action = onScanFragranceVial
                    )
                }
            }
        }

        (uiState.isFirstBayChecked && !isPuraThree) ||
                !uiState.hasFirstBay ||
                uiState.hasSecondBay -> {
            // PURA_3 lands here only with no first bay or with a second bay; other models also
            // land here once the first bay is checked.
            when {
                uiState.hasFirstBay && uiState.hasSecondBay -> {
                    ButtonConfig(
                        text = pluralStringResource(HomeOnboardingR.plurals.change_fragrance_vial, 2),
                        action = onChangeFragrance
                    )
                }

                else -> {
                    ButtonConfig(
                        text = stringResource(HomeOnboardingR.string.scan_fragrance_vials),
                        action = onScanFragranceVial
                    )
                }
            }
        }

        else -> {
            // Reached with a first bay but no second, on PURA_3 or when the first bay is
            // unchecked. Without onSkipBay the button does nothing.
            ButtonConfig(
                text = stringResource(HomeOnboardingR.string.skip_bay_2),
                action = { onSkipBay?.invoke() }
            )
        }
    }
}
