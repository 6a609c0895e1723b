/*
 * Runs the flow for identifying an unknown fragrance vial. While uiState.isVisible is true it
 * shows the code-entry sheet; once it turns false, the confirmation view slides in for
 * uiState.fragrance, with a loading indicator while that is null. Confirming logs an analytics
 * event and calls viewModel.saveFragrance. When uiState.isValid becomes true, the effect passes
 * the fragrance to onFragranceSaved. Any uiState.error raises a dialog whose retry repeats the
 * same save.
 */
package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.ConfirmUnknownFragrance
import com.daldevio.base.analytics.ConfirmUnknownFragranceScreen
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.EmojiString
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage
import org.koin.androidx.compose.koinViewModel

@Composable
fun UnknownFragranceScreen(
	deviceId: String,
	emojiString: EmojiString?,
	vialId: String,
	bayType: DiffuserBayType,
	onFragranceSaved: (DiffuserFragrance) -> Unit,
	onContactSupportClick: () -> Unit,
	onBackClick: () -> Unit,
	flow: AnalyticsAppFlow,
	viewModel: ProfileViewModel = koinViewModel(),
) {
	// One analytics screen value is shared by the logged screen view and both tap events below, so
	// they all report the same flow.
	val screen = ConfirmUnknownFragranceScreen(flow)
	LogScreenView(screen, LocalLifecycleOwner.current)
	val uiState by viewModel.uiState.collectAsStateWithLifecycle()
	val navigationState by viewModel.navigationState.collectAsStateWithLifecycle()
	// The effect below is keyed only on isValid, so it reads the callback through this holder to
	// always call the latest lambda without restarting when the caller recomposes with a new one.
	val currentOnFragranceSaved by rememberUpdatedState(onFragranceSaved)
	// derivedStateOf makes this value, and so the effect key, change only when isValid flips, not
	// on every other uiState change such as isLoading.
	val isValid by remember { derivedStateOf { uiState.isValid } }
	// Hands the fragrance on once the state reports it as valid.
	LaunchedEffect(isValid) {
		val fragrance = uiState.fragrance
		if (isValid && fragrance != null) {
			currentOnFragranceSaved(fragrance)
		}
	}
	ScreenContainer {
		AnimatedVisibility(
			visible = uiState.isVisible,
			enter = slideInHorizontally(),
			exit = slideOutHorizontally(),
		) {
			// AnimatedVisibility keeps its content composed during the exit animation, but this
			// check removes the sheet as soon as isVisible turns false.
			if (uiState.isVisible) {
				FragranceCodeSheet(
					navigationState,
					{ fragranceCode -> viewModel.submitCode(fragranceCode) },
					{ fragranceCode -> fragranceCode.length == 4 && viewModel.isCodeValid(fragranceCode) },
					{},
					viewModel::loadData,
					onContactSupportClick,
					viewModel::resetScannerUiState,
					onBackClick = onBackClick,
				)
			}
		}
		// The offset lambda { it } uses the full width, so this view enters from and leaves toward
		// the right edge, while the sheet uses the default offset.
		AnimatedVisibility(
			visible = !uiState.isVisible,
			enter = slideInHorizontally { it },
			exit = slideOutHorizontally { it },
		) {
			val fragrance = uiState.fragrance
			if (fragrance != null) {
				ConfirmFragranceContent(
					emojiString = emojiString,
					bayType = bayType,
					fragranceVialUrl = fragrance.fragranceVialUrl,
					fragranceName = fragrance.fragranceName,
					fragranceBrand = fragrance.fragranceBrand ?: "",
					onBackClick = viewModel::resetUiState,
					onSaveAndContinueClick = {
						viewModel.logAnalyticsEvent(
							ConfirmUnknownFragrance.SaveAndContinueTapped(
								screen,
								deviceId,
								fragrance.fragranceName,
								fragrance.fragranceBrand ?: "",
								bayType.toAnalyticsEvent(),
							)
						)
						viewModel.saveFragrance(deviceId, fragrance.fragranceId, vialId, bayType)
					},
					isLoading = uiState.isLoading,
					onRescanClick = {
						viewModel.logAnalyticsEvent(
							ConfirmUnknownFragrance.ReScanTapped(
								screen,
								deviceId,
								fragrance.fragranceName,
								fragrance.fragranceBrand ?: "",
								bayType.toAnalyticsEvent(),
							)
						)
						viewModel.resetUiState()
					},
				)
			} else {
				LoadingIndicator(Modifier.fillMaxSize())
			}
			// The dialog draws over whichever branch is showing. Retry repeats saveFragrance with
			// the same arguments only when a fragrance is loaded, otherwise it does nothing, and
			// dismissal goes through removeError.
			if (uiState.error != null) {
				ErrorDialog(
					uiState.error.toString(),
					{
						if (fragrance != null) {
							viewModel.saveFragrance(deviceId, fragrance.fragranceId, vialId, bayType)
						}
					},
					onContactSupportClick,
					viewModel::removeError,
				)
			}
		}
	}
}

/**
 * Stateless confirmation layout: all data and actions come from the caller, and the only derived
 * value is the optional bay label.
 */
@Composable
fun ConfirmFragranceContent(
	emojiString: EmojiString?,
	bayType: DiffuserBayType,
	fragranceVialUrl: String,
	fragranceName: String,
	fragranceBrand: String,
	onBackClick: () -> Unit,
	onSaveAndContinueClick: () -> Unit,
	isLoading: Boolean,
	onRescanClick: () -> Unit,
) {
	val paddingNone = dimensionResource(R.dimen.padding_none)
	val paddingSmallPlus = dimensionResource(R.dimen.padding_small_plus)
	val paddingLarge = dimensionResource(R.dimen.padding_large)
	val paddingXLarge = dimensionResource(R.dimen.padding_xlarge)
	val bayName = bayName(emojiString, bayType)
	// System back goes to the same handler as the top bar arrow, so both leave the screen the same
	// way.
	BackHandler { onBackClick() }
	Column(modifier = Modifier.fillMaxSize().background(AppTheme.colors.background)) {
		TopNavigationBar(onBack = onBackClick)
		// weight(1f) gives this column the height left after the top bar and the bottom column,
		// and the image box inside takes whatever the two text lines leave.
		Column(
			modifier = Modifier.weight(1f).padding(bottom = paddingSmallPlus),
			verticalArrangement = Arrangement.Center,
		) {
			Box(modifier = Modifier.weight(1f)) {
				// The vial placeholder shows both in previews and while the remote image loads.
				GlideImage(
					imageModel = { fragranceVialUrl },
					modifier = Modifier.fillMaxSize(),
					imageOptions = ImageOptions(contentScale = ContentScale.Fit),
					previewPlaceholder = painterResource(R.drawable.ic_vial_placeholder_v4),
					loading = {
						Image(painter = painterResource(R.drawable.ic_vial_placeholder_v4), contentDescription = null)
					},
				)
			}
			Text(
				text = fragranceName,
				modifier = Modifier.fillMaxWidth()
					.padding(top = dimensionResource(R.dimen.default_vertical_padding_header_small)),
				textAlign = TextAlign.Center,
				style = AppTheme.typography.h7,
			)
			Text(
				text = fragranceBrand,
				modifier = Modifier.fillMaxWidth()
					.padding(top = dimensionResource(R.dimen.default_vertical_padding_body)),
				textAlign = TextAlign.Center,
				style = AppTheme.typography.labelSmall,
			)
		}
		Column(modifier = Modifier.padding(paddingLarge)) {
			Text(
				text = stringResource(R.string.confirm_fragrance_header),
				modifier = Modifier.fillMaxWidth(),
				textAlign = TextAlign.Center,
				style = AppTheme.typography.h7,
			)
			// The bay line appears only when bayName returns a non-null label.
			bayName?.let {
				Text(
					text = it,
					modifier = Modifier.fillMaxWidth().padding(top = dimensionResource(R.dimen.padding_small)),
					textAlign = TextAlign.Center,
					style = AppTheme.typography.bodySmall,
				)
			}
			Text(
				text = stringResource(R.string.confirm_fragrance_body),
				modifier = Modifier.fillMaxWidth()
					.padding(top = dimensionResource(R.dimen.default_vertical_padding_body)),
				textAlign = TextAlign.Center,
				style = AppTheme.typography.labelSmall,
			)
			// Disabled while isLoading so a save in progress cannot be started again. ButtonText
			// also receives isLoading for its own loading display.
			FilledButton(
				onClick = onSaveAndContinueClick,
				modifier = Modifier.padding(top = paddingXLarge),
				horizontalPadding = paddingNone,
				enabled = !isLoading,
			) {
				ButtonText(stringResource(com.daldevio.base.R.string.global_confirm), isLoading)
			}
			// Unlike confirm, rescan stays enabled during loading.
			OutlinedButton(
				onClick = onRescanClick,
				modifier = Modifier.padding(top = paddingSmallPlus),
				horizontalPadding = paddingNone,
				contentPadding = PaddingValues(top = paddingNone, bottom = paddingNone),
			) {
				Text(text = stringResource(R.string.settings_screen_re_scan_fragrance))
			}
		}
	}
}
