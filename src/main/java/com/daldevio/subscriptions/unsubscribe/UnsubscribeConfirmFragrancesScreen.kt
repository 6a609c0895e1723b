/*
 * Shows a full-screen picker where the user chooses which fragrance subscriptions to unsubscribe
 * from, then reacts to the result. UnsubscribeConfirmFragrancesScreen collects the view model
 * state and hands the subscription list to UnsubscribeSelectFragrancesContent, which draws the
 * header, an optional select-all row, one UnsubscribeFragranceItem per subscription and the action
 * buttons. Selection lives in the view model: rows only forward toggles, select-all and clear
 * requests back to it. When the view model reports an operation outcome, a LaunchedEffect
 * navigates away and resets the state. Failures are instead shown as dialogs that reset the state
 * when closed.
 */
package com.daldevio.subscriptions.unsubscribe

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.AppEvents.UnsubscribeModalScreen
import com.daldevio.base.analytics.AppEvents.UnsubscribeOutcome
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ScreenEvents.SubscriptionsUnsubscribeSheetViewedEvent
import com.daldevio.base.utility.conditional
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.PuraCheckbox
import com.daldevio.designsystem.components.ProgressPlaceholderSmall
import com.daldevio.designsystem.components.PuraDialog
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails

import com.daldevio.subscriptions.R
import androidx.lifecycle.compose.LocalLifecycleOwner as AnalyticsLocal
import androidx.activity.compose.BackHandler as BackHandlerEffect
import com.daldevio.designsystem.components.ScreensButtonsTemplate
import com.daldevio.designsystem.utility.PrimaryButtonDetails
import unnamed.SubscriptionSelection
import unnamed.SubscriptionsFlowLocal

/**
 * Binds the view model to the UI and navigation. A DiveAndSave outcome calls onOpenDiveAndSave. A
 * Completed outcome without a partial error calls onUnsubscribed. Back and Cancel log a SAVED
 * outcome before calling onCancelClick.
 */
@Composable
fun UnsubscribeConfirmFragrancesScreen(
	onUnsubscribed: () -> Unit,
	onOpenDiveAndSave: () -> Unit,
	onCancelClick: () -> Unit,
	hasBottomBar: Boolean,
	viewModel: UnsubscribeOrderViewModel
) {
	val subscriptionsFlow = SubscriptionsFlowLocal.current
	val flow = subscriptionsFlow.asAnalyticsFlow()
	// remember has no keys, so the event is built once per composition with the flow seen at that
	// time, and later flow changes do not rebuild it.
	val event = remember { SubscriptionsUnsubscribeSheetViewedEvent(UnsubscribeModalScreen.SELECTION, flow) }

	// The same remembered event is reused below as the base that onAnalyticsEvent passes to
	// button-tap event builders.
	AnalyticsScreenLog(event, AnalyticsLocal.current)

	// Collection stops while the lifecycle is below STARTED, so state changes made in the
	// background are picked up on return.
	val viewModelState = viewModel.viewModelState.collectAsStateWithLifecycle()
	// Keyed on operationState, so the effect restarts whenever the state object changes. The value
	// is read again inside the effect.
	LaunchedEffect(viewModelState.value.operationState) {
		when (val operationState = viewModelState.value.operationState) {
			is OperationState.DiveAndSave -> {
				// Route directly to dive and save screen
				onOpenDiveAndSave()
				// Resetting right after navigating clears DiveAndSave, so a later composition of
				// this screen does not see the same state and navigate a second time.
				viewModel.resetOperationState()
			}
			is OperationState.Completed -> {
				// A partial error deliberately skips navigation and the reset. The screen stays
				// put so the partial failure dialog below can show. That dialog resets the state
				// when the user closes it.
				if (!operationState.isPartialError) {
					onUnsubscribed()
					viewModel.resetOperationState()
				}
			}
			else -> { /* no action */ }
		}
	}

	// System back is treated exactly like the Cancel button: it logs SAVED for the SELECTION
	// screen, then calls onCancelClick.
	BackHandlerEffect {
		viewModel.logUnsubscribeEvent(
			UnsubscribeModalScreen.SELECTION,
			UnsubscribeOutcome.SAVED,
			flow
		)
		onCancelClick()
	}

	Scaffold(
		modifier = Modifier.fillMaxSize(),
		containerColor = PuraTheme.colors.background,
		content = { contentPadding ->
			if (viewModelState.value.isInitialized) {
				UnsubscribeSelectFragrancesContent(
					subscriptions = viewModelState.value.subscriptions,
					onToggleItem = { subId ->
						viewModel.toggleSubscriptionSelection(subId)
					},
					onSetAllSelected = { isSelected ->
						if (isSelected) {
							// The select-all checkbox reports its new checked value. True selects
							// every subscription and false clears the whole selection, rather than
							// toggling rows one by one.
							viewModel.selectAllSubscriptions()
						} else {
							viewModel.clearSelection()
						}
					},
					onUnsubscribeClick = {
						viewModel.unsubscribe(
							true,
							UnsubscribeModalScreen.SELECTION,
							flow
						)
					},
					onCancelClick = {
						viewModel.logUnsubscribeEvent(
							UnsubscribeModalScreen.SELECTION,
							UnsubscribeOutcome.SAVED,
							flow
						)
						onCancelClick()
					},
					isLoading = viewModelState.value.operationIdle,
					onAnalyticsEvent = { analyticsEventGenerator ->
						viewModel.logEvent(analyticsEventGenerator.invoke(event, null))
					},
					modifier = Modifier.conditional(!hasBottomBar) {
						// Scaffold insets are applied only when there is no bottom bar. With a
						// bottom bar, the content ignores contentPadding.
						padding(contentPadding)
					}
				)
			} else {
				ProgressPlaceholderSmall()
			}
		},
	)

	// General error dialog
	if (viewModelState.value.operationFailed) {
		val generalTitle = stringResource(R.string.unsubscribe_general_error_title)
		val generalMessage = stringResource(R.string.unsubscribe_general_error_message)
		val generalOkay = stringResource(R.string.global_okay)
		// Both the OK button and an outside dismissal reset the operation state. The dialog stays
		// visible for as long as operationFailed stays true.
		PuraDialog(
			title = generalTitle,
			body = generalMessage,
			primaryButtonDetails = ButtonDetails(text = generalOkay, action = { viewModel.resetOperationState() }),
			secondaryButtonDetails = null,
			onDismissRequest = { viewModel.resetOperationState() }
		)
	}

	// Partial failure dialog
	if ((viewModelState.value.operationState as? OperationState.Completed)?.isPartialError == true) {
		val partialTitle = stringResource(R.string.unsubscribe_partial_error_title)
		val partialMessage = stringResource(R.string.unsubscribe_partial_error_message)
		val partialOkay = stringResource(R.string.global_okay)
		PuraDialog(
			title = partialTitle,
			body = partialMessage,
			primaryButtonDetails = ButtonDetails(text = partialOkay, action = { viewModel.resetOperationState() }),
			secondaryButtonDetails = null,
			onDismissRequest = { viewModel.resetOperationState() },
			textAlign = TextAlign.Start
		)
	}
}

/**
 * Lays out the selection column. The whole layout switches on whether exactly one subscription
 * exists. With one subscription there is no description, no select-all row and no checkboxes, so
 * the user just confirms that single item.
 */
@Composable
private fun UnsubscribeSelectFragrancesContent(
	subscriptions: List<SubscriptionSelection>,
	onToggleItem: (String) -> Unit,
	onSetAllSelected: (Boolean) -> Unit,
	onUnsubscribeClick: () -> Unit,
	onCancelClick: () -> Unit,
	isLoading: Boolean,
	onAnalyticsEvent: (
		((
			DefaultScreenViewedEvent,
			Map<String, Any>?
		) -> AnalyticsEvent) -> Unit
	),
	modifier: Modifier = Modifier
) {
	// Checks for exactly one subscription. An empty list is treated as multi-item, so it gets the
	// select-all row and the plural header.
	val isSingleItem = subscriptions.size == 1
	Column(
		modifier = modifier
			.fillMaxWidth()
			.padding(
				start = PuraTheme.globalDimens.paddingNormal,
				end = PuraTheme.globalDimens.paddingNormal,
				top = PuraTheme.globalDimens.padding72,
				bottom = PuraTheme.globalDimens.paddingNormal
			),
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = Alignment.Start
	) {
		val headerText = if (isSingleItem) {
			stringResource(R.string.unsubscribe_individual_fragrances_header)
		} else {
			stringResource(R.string.unsubscribe_select_fragrances_header)
		}
		Text(
			text = headerText,
			style = PuraTheme.typography.bodyXLarge
		)
		if (!isSingleItem) {
			Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmallPlus))
			Text(
				text = stringResource(R.string.unsubscribe_select_fragrances_description),
				style = PuraTheme.typography.bodySmall
			)
		}
		Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))
		// weight(1f) makes the list take all height left in the column, which keeps the spacer and
		// buttons pinned below it however long the list is.
		LazyColumn(
			modifier = Modifier.weight(1f),
			verticalArrangement = Arrangement.spacedBy(PuraTheme.globalDimens.paddingSmall)
		) {
			if (!isSingleItem) {
				item {
					// The badge shows the total quantity across all subscriptions, not the row
					// count. For example, quantities 2 and 1 give 3.
					val totalQty = subscriptions.sumOf { it.subscription.purchase.quantity }
					val image = subscriptions.firstOrNull()?.subscription?.productData?.largeImgUrl
					// The isNotEmpty check is needed because all() returns true on an empty list,
					// which would otherwise show select-all as checked.
					val allSelected = subscriptions.isNotEmpty() && subscriptions.all { it.selected }
					// The checkbox callback is dropped while isLoading is true, so the selection
					// cannot change while the button shows progress.
					UnsubscribeSelectAllItem(
						quantity = totalQty,
						imageUrl = image,
						isChecked = allSelected,
						onCheckedChange = { isChecked ->
							if (!isLoading) onSetAllSelected(isChecked)
						}
					)
				}
			}
			// Rows are keyed by purchase id, so each row keeps its identity when the list changes.
			// LazyColumn requires these keys to be unique within the list.
			items(
				items = subscriptions,
				key = { it.subscription.purchase.id }
			) { sub ->
				val productImage = sub.subscription.productData?.largeImgUrl
				// The new checked value is ignored. onToggleItem receives only the purchase id and
				// leaves the flip to the view model.
				UnsubscribeFragranceItem(
					imageUrl = productImage,
					title = sub.subscription.purchase.titleWithQuantity,
					isChecked = sub.selected,
					onCheckedChange = { _ ->
						if (!isLoading) onToggleItem(sub.subscription.purchase.id)
					},
					isSingleItem = isSingleItem
				)
			}
		}
		Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))

		val unsubscribeButtonText = stringResource(R.string.unsubscribe_select_fragrances_unsubscribe)
		val cancelButtonText = stringResource(R.string.global_cancel)

		// The primary button is enabled only when not loading and at least one subscription is
		// selected. Both buttons log their tap before calling their callback.
		ScreensButtonsTemplate(
			Modifier.fillMaxWidth(),
			primaryButtonInfo = PrimaryButtonDetails(showProgressIndicator = isLoading, buttonDetails = ButtonDetails(
				text = unsubscribeButtonText,
				action = {
					onAnalyticsEvent { screenName, extra ->
						val paramsMap = buildMap<String, Any> {
							// Any extra parameters are copied first, so the subscription_ids entry
							// written next replaces any entry with the same key.
							extra?.let { putAll(it) }
							// Only selected ids that parse as Int are sent. For example, selected
							// ids "12" and "ab" produce [12].
							put(
								"subscription_ids",
								subscriptions.filter { it.selected }.mapNotNull { sub -> sub.subscription.purchase.id.toIntOrNull() }
							)
						}
						DefaultButtonTappedEvent(screenName, unsubscribeButtonText, paramsMap)
					}
					onUnsubscribeClick()
				},
				contentDescription = stringResource(R.string.cd_unsubscribe_select_fragrances_unsubscribe_button),
				isEnabled = !isLoading && subscriptions.any { it.selected }
			)),
			secondaryButtonInfo = ButtonDetails(
				text = stringResource(R.string.global_cancel),
				action = {
					onAnalyticsEvent { screenName, extra ->
						DefaultButtonTappedEvent(screenName, cancelButtonText, extra)
					}
					onCancelClick()
				},
				contentDescription = stringResource(R.string.cd_global_btn_cancel),
				isEnabled = !isLoading
			)
		)
	}
}

/**
 * Draws one subscription row: a leading checkbox (or a fixed-width gap when isSingleItem is true),
 * a square cropped product image with rounded corners, and the title, which already includes the
 * quantity.
 */
@Composable
private fun UnsubscribeFragranceItem(
	imageUrl: String?,
	title: String,
	isChecked: Boolean,
	onCheckedChange: (Boolean) -> Unit,
	isSingleItem: Boolean,
	modifier: Modifier = Modifier
) {
	val imageShape = RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusSmall)
	Row(
		modifier = modifier.fillMaxWidth(),
		verticalAlignment = Alignment.CenterVertically,
		horizontalArrangement = Arrangement.Start
	) {
		// The single-item layout has no checkbox, so only a fixed gap is drawn before the image.
		if (isSingleItem) {
			Spacer(modifier = Modifier.width(PuraTheme.globalDimens.size16))
		} else {
			PuraCheckbox(
				checked = isChecked,
				onCheckedChange = onCheckedChange
			)
		}
		// The same placeholder drawable is used while loading and on failure, so a row never shows
		// an empty image slot.
		AsyncImage(
			model = ImageRequest.Builder(LocalContext.current)
				.data(imageUrl)
				.crossfade(true)
				.build(),
			contentDescription = stringResource(R.string.cd_subscription_item_image),
			placeholder = painterResource(R.drawable.shop_fragrance_placeholder),
			error = painterResource(R.drawable.shop_fragrance_placeholder),
			contentScale = ContentScale.Crop,
			modifier = Modifier
				.clip(imageShape)
				.size(dimensionResource(R.dimen.unsubscribe_select_fragrances_item_height))
		)
		Spacer(modifier = Modifier.width(PuraTheme.globalDimens.paddingSmall))
		Text(
			text = title,
			style = PuraTheme.typography.body
		)
	}
}

/**
 * Draws the select-all row. The image is the first subscription's product image, dimmed to half
 * opacity over black, with the summed quantity shown on top in white.
 */
@Composable
private fun UnsubscribeSelectAllItem(
	quantity: Int,
	imageUrl: String?,
	isChecked: Boolean,
	onCheckedChange: (Boolean) -> Unit,
	modifier: Modifier = Modifier
) {
	val imageShape = RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusSmall)
	Row(
		modifier = modifier.fillMaxWidth(),
		verticalAlignment = Alignment.CenterVertically,
		horizontalArrangement = Arrangement.Start
	) {
		PuraCheckbox(
			checked = isChecked,
			onCheckedChange = onCheckedChange
		)
		// The black background is what the 0.5 alpha image blends with, darkening it so the white
		// quantity text stays readable.
		Box(
			modifier = Modifier
				.clip(imageShape)
				.background(Color.Black),
			contentAlignment = Alignment.Center
		) {
			AsyncImage(
				model = ImageRequest.Builder(LocalContext.current)
					.data(imageUrl)
					.crossfade(true)
					.build(),
				contentDescription = stringResource(R.string.cd_subscription_item_image),
				placeholder = painterResource(R.drawable.shop_fragrance_placeholder),
				error = painterResource(R.drawable.shop_fragrance_placeholder),
				contentScale = ContentScale.Crop,
				modifier = Modifier
					.clip(imageShape)
					.size(dimensionResource(R.dimen.unsubscribe_select_fragrances_item_height))
					.alpha(0.5f)
			)
			Text(
				text = quantity.toString(),
				style = PuraTheme.typography.body.copy(
					color = colorResource(R.color.white)
				)
			)
		}
		// A spacing gap separates the image from the label, matching the one in
		// UnsubscribeFragranceItem so both row types line up.
		Spacer(modifier = Modifier.width(PuraTheme.globalDimens.paddingSmall))
		Text(
			text = stringResource(R.string.unsubscribe_select_fragrances_select_all),
			style = PuraTheme.typography.body
		)
	}
}
