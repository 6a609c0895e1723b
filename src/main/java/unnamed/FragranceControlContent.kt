/*
 * Renders the fragrance control screen from callbacks and State holders supplied by the caller.
 * RenderContent first passes the current values and callbacks to the FragranceControlContent
 * composable function. It then lays out a full-width Box whose banner is chosen by the current
 * DiffuserStatus, and last hands the view model to showViewModelMessageHandler. Runtime, scent
 * notes, timer and offline troubleshooting requests go through onNavigate with fixed
 * ControlDestination values, while refresh, intensity, pager and retry actions call the view model
 * directly. The low-fragrance and offline banners log a StatusBannerClicked event before acting,
 * but only when screenViewedEvent is non-null.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.daldevio.base.analytics.StatusBannerAction
import com.daldevio.base.analytics.StatusBannerClicked
import com.daldevio.base.entities.DiffuserBayType

/**
 * Stores State holders rather than values, so every read happens inside RenderContent; statusState
 * is a MutableState but is never written in this class.
 */
class FragranceControlContent(
    private val viewModel: FragranceControlViewModel,
    private val onBackClick: () -> Unit,
    private val onSettingsClick: () -> Unit,
    private val onSheetTypeSelect: (ControlDestination) -> Unit,
    private val onNavigate: (ControlDestination) -> Unit,
    private val onFragranceBannerClick: () -> Unit,
    private val baseUiState: State<BaseDiffuserState>,
    private val bayFragranceMap: State<Map<DiffuserBayType, BayFragranceInfo>>,
    private val selectedBay: State<DiffuserBayType>,
    private val bottomPadding: State<Float>,
    private val statusState: MutableState<DiffuserStatus?>,
    private val onBayTypeSelect: (DiffuserBayType) -> Unit
) {
    @Composable
    fun RenderContent() {
        // Click lambdas map runtime, scent notes and timer to fixed destinations; onRefreshState
        // calls refreshStatus with false, and pager changes go to
        // updateSelectedBayPageAndRefreshStates.
        FragranceControlContent(
            onBackClick = onBackClick,
            baseUiState = getBaseUiStateValue(baseUiState),
            bayFragranceMap = getBayFragranceMapValue(bayFragranceMap),
            onSettingsClick = onSettingsClick,
            onSheetTypeSelect = onSheetTypeSelect,
            onRuntimeClick = { onNavigate(ControlDestination.FRAGRANCE_RUNTIME) },
            onAlertBannerClick = onFragranceBannerClick,
            onViewScentNotesClicked = { onNavigate(ControlDestination.SCENT_NOTES) },
            onRefreshState = { viewModel.refreshStatus(false) },
            toggleFragranceIntensity = viewModel::onFragranceIntensityChanged,
            onViewTimerClicked = { onNavigate(ControlDestination.TIMER) },
            selectedBay = getSelectedBayValue(selectedBay),
            onFragrancePagerChanged = viewModel::updateSelectedBayPageAndRefreshStates,
            bottomPadding = getBottomBarPaddingValue(bottomPadding)
        )

        // Status banner overlay
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(background()),
            contentAlignment = Alignment.Center
        ) {
            // Visible only while the status value is non-null; the content reads it again, and a
            // null there falls to the empty branch.
            FadeAnimatedVisibility(
                modifier = Modifier.align(Alignment.Center),
                visible = getScheduleValue(statusState) != null
            ) {
                val status = getScheduleValue(statusState)
                when (status) {
                    DiffuserStatus.RECONNECTING_TO_DIFFUSER -> reconnectingToDiffuserBanner(BannerThemes.theme)
                    // Refresh calls startDataObservation, whereas the invalid-fragrance banner
                    // calls restartDataObservation when it is closed.
                    DiffuserStatus.CONNECTION_TIMED_OUT -> connectionTimedOutBanner(
                        onRefresh = viewModel::startDataObservation,
                        theme = BannerThemes.theme
                    )
                    // Looks up the selected bay in the map; a missing bay entry, fragrance or name
                    // gives an empty string through orEmpty.
                    DiffuserStatus.OUT_FRAGRANCE -> outFragranceBanner(
                        fragranceName = getBayFragranceMapValue(bayFragranceMap)[getSelectedBayValue(selectedBay)]?.fragrance?.name.orEmpty(),
                        onClick = onFragranceBannerClick,
                        theme = BannerThemes.theme
                    )

                    // Logs LOW_FRAGRANCE only if screenViewedEvent is non-null, yet always calls
                    // onFragranceBannerClick afterwards; the runtime link navigates to
                    // FRAGRANCE_RUNTIME.
                    DiffuserStatus.LOW_FRAGRANCE -> lowFragranceBanner(
                        onClick = {
                            viewModel.screenViewedEvent?.let {
                                viewModel.logEvent(
                                    StatusBannerClicked(viewModel.diffuserId, StatusBannerAction.LOW_FRAGRANCE, it)
                                )
                            }
                            onFragranceBannerClick()
                        },
                        onRuntimeClick = { onNavigate(ControlDestination.FRAGRANCE_RUNTIME) },
                        theme = BannerThemes.theme
                    )

                    // The selected bay is read when the banner is tapped, not when it is composed,
                    // and is passed to onBayTypeSelect.
                    DiffuserStatus.UNKNOWN_FRAGRANCE -> unknownFragranceBanner(
                        onClick = { onBayTypeSelect(getSelectedBayValue(selectedBay)) },
                        theme = BannerThemes.theme
                    )
                    DiffuserStatus.INVALID_FRAGRANCE -> fragranceErrorBanner(
                        onClosed = viewModel::restartDataObservation,
                        theme = BannerThemes.theme
                    )
                    // Same non-null guard as the low-fragrance banner, logging DEVICE_OFFLINE,
                    // then navigates to DIFFUSER_OFFLINE_TROUBLESHOOT.
                    DiffuserStatus.DIFFUSER_OFFLINE -> diffuserOfflineBanner(
                        onClick = {
                            viewModel.screenViewedEvent?.let {
                                viewModel.logEvent(
                                    StatusBannerClicked(viewModel.diffuserId, StatusBannerAction.DEVICE_OFFLINE, it)
                                )
                            }
                            onNavigate(ControlDestination.DIFFUSER_OFFLINE_TROUBLESHOOT)
                        },
                        theme = BannerThemes.theme
                    )
                    // isPostUpdateError is true only when updateStatus equals OtaState.FINISHING.
                    DiffuserStatus.FIRMWARE_UPDATE_IN_PROGRESS -> firmwareUpdateInProgressBanner(
                        isPostUpdateError = getBaseUiStateValue(baseUiState).updateStatus == OtaState.FINISHING,
                        theme = BannerThemes.theme
                    )
                    null -> { /* No banner without a status */ }
                }
            }
        }

        // Runs after the banner overlay each time RenderContent composes.
        showViewModelMessageHandler(viewModel)
    }
}
