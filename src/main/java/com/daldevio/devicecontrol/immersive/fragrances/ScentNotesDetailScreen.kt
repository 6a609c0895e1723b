/*
 * Shows a fragrance's scent notes and, for home diffusers with the remote easy-replenish flag on,
 * a row of recommended fragrances taken from the runtime view model's state. The screen watches
 * the runtime data's fragrance code and closes itself when that code changes after it was first
 * known. On each resume it asks the view model either for recommendations or for fresh initial
 * data, and the Content state that comes back fills the recommendation row. Tapping a
 * recommendation logs an event and hands the filtered list, the tapped item and a screen event to
 * the caller.
 */
package com.daldevio.devicecontrol.immersive.fragrances

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.ButtonTappedEvents.DiffuserControl
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ScreenEvents.ScentNotesScreen
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.designsystem.components.DiffuserType
import com.daldevio.designsystem.components.FragranceRuntimeData
import com.daldevio.designsystem.components.FragranceShopComponent
import com.daldevio.designsystem.components.ScentNotesBottomSheetData
import com.daldevio.designsystem.components.ScentNotesContent
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.getNavigationBarHeight
import com.daldevio.devicecontrol.fragranceruntime.FragranceRuntimeUIState
import com.daldevio.devicecontrol.fragranceruntime.FragranceRuntimeViewAction
import com.daldevio.devicecontrol.fragranceruntime.FragranceRuntimeViewModel
import org.koin.compose.viewmodel.koinViewModel
import com.daldevio.base.R
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import unnamed.LocalDiffuserParams as LocalTrackerId

/**
 * The notes' own fragrance supplies the recommendation key and the title text, while data
 * describes what the diffuser is running now and decides closing, refetching and the home-only
 * row.
 */
@Composable
fun ScentNotesDetailScreen(
    fragrance: ScentNotesBottomSheetData.Fragrance,
    onCloseNotes: () -> Unit,
    data: FragranceRuntimeData?,
    onRecommendedFragrancesClick: (list: List<ShopifyProductData>, fragranceTapped: ShopifyProductData, DefaultScreenViewedEvent) -> Unit,
    type: DiffuserType,
    model: FragranceRuntimeViewModel = koinViewModel<FragranceRuntimeViewModel>(),
) {
    // The State object is kept rather than its value so the lifecycle observer reads the latest
    // state when an event arrives, not the state captured when the observer was built.
    val state = model.uiState.collectAsStateWithLifecycle()
    // Holds the first non-null fragrance code seen. Example: it starts as "A" and data later
    // reports "B", so the screen closes. If it starts null and data later reports "A", the code is
    // stored and nothing closes.
    val lastFragranceCode = remember { mutableStateOf(data?.fragranceCode) }
    LaunchedEffect(data?.fragranceCode) {
        // The effect's first run sees the same code it was seeded with, so opening the screen
        // never closes it by itself.
        if (lastFragranceCode.value != null && lastFragranceCode.value != data?.fragranceCode) {
            onCloseNotes()
        } else {
            lastFragranceCode.value = data?.fragranceCode
        }
    }
    val lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner, so a new owner registers a fresh observer. Removing it in onDispose
    // stops resume callbacks after the screen leaves composition.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // A lifecycle registry replays events up to its current state to a newly added
                // observer, so this also runs right after registration if the owner is already
                // resumed.
                Lifecycle.Event.ON_RESUME -> {
                    if (FeatureFlags.Remote.isEasyReplenishEnabled()) {
                        // If the state is not Content, the safe cast yields null, which matches
                        // only when data's code is also null. Otherwise the loaded content must
                        // belong to the fragrance now running.
                        if (state.value !is FragranceRuntimeUIState.Idle && (state.value as? FragranceRuntimeUIState.Content)?.fragranceRuntimeData?.fragranceCode == data?.fragranceCode) {
                            // With content that matches, the request is sent when the
                            // recommendation list is empty, so a list that is already filled is
                            // not fetched again on every resume.
                            if (((state.value as? FragranceRuntimeUIState.Content)?.recommendedFragrances
                                    ?.isEmpty() == true) || ((state.value as? FragranceRuntimeUIState.Content)?.fragranceRuntimeData?.fragranceCode != data?.fragranceCode)
                            ) {
                                // Recommendations are requested for the notes' fragrance code and
                                // the passed diffuser type. A null code sends nothing.
                                fragrance.fragranceCode?.let { fragranceCode ->
                                    model.dispatcherViewAction(
                                        FragranceRuntimeViewAction.GetFragranceRecommendationsFor(
                                            fragranceCode = fragranceCode,
                                            diffuserType = type
                                        )
                                    )
                                }
                            }
                        } else {
                            // Reached when the state is Idle or holds another fragrance. Initial
                            // data is reloaded only when data and its fragrance code are both
                            // present.
                            data?.let {
                                if (data.fragranceCode != null) {
                                    model.dispatcherViewAction(
                                        FragranceRuntimeViewAction.GetInitialData(
                                            it,
                                            true
                                        )
                                    )
                                }
                            }
                        }
                    }
                }

                else -> {} // No action for other events
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
    // The second lambda forwards screen-view events to the view model. The last one is a
    // composable slot that ScentNotesContent draws below the notes.
    ScentNotesContent(fragrance, onCloseNotes, { defaultScreenViewEvent ->
        model.logEvent(defaultScreenViewEvent)
    }, {
        if (FeatureFlags.Remote.isEasyReplenishEnabled()) {
            // This gate uses data's diffuser type, not the type parameter, so a null data hides
            // the row.
            if (data?.diffuserType == DiffuserType.HOME) {
                val uiState = state.value as? FragranceRuntimeUIState.Content
                // Keeps SKUs of exactly three characters, or four characters with no "C". Example:
                // "ABC" is kept, "A1B2" is kept, "AB1C" is dropped and "ABCDE" is dropped.
                val recommendedFragrances = uiState?.recommendedFragrances?.filter { fragranceData ->
                    fragranceData.sku.length.equals(3) || (fragranceData.sku.length == 4 && !fragranceData.sku.contains(
                        "C"
                    ))
                }
                // A null list, when the state is not Content, draws nothing at all. An empty list
                // keeps the AnimatedVisibility but hides it, so items fade in once they arrive.
                recommendedFragrances?.let {
                    AnimatedVisibility(
                        visible = recommendedFragrances.isNotEmpty(),
                        enter = fadeIn()
                    ) {
                        // Read here in composable scope because the click lambda below cannot read
                        // composition locals.
                        val trackerId = LocalTrackerId.current
                        Column {
                            Text(
                                modifier = Modifier.padding(
                                    top = PuraTheme.globalDimens.paddingLarge
                                ),
                                text = stringResource(
                                    R.string.scent_notes_explore_similar_fragrances,
                                    fragrance.fragranceName
                                ),
                                color = Color.White,
                                style = PuraTheme.typography.body
                            )
                            // Bottom padding equal to the navigation bar height keeps the row
                            // clear of the system bar.
                            LazyRow(
                                modifier = Modifier
                                    .padding(
                                        top = PuraTheme.globalDimens.paddingNormal,
                                        bottom = getNavigationBarHeight()
                                    )
                            ) {
                                // The logged position and total come from the filtered list, and
                                // that same filtered list, not the view model's full list, goes to
                                // the caller.
                                itemsIndexed(
                                    items = recommendedFragrances
                                ) { index, recommendedFragrance ->
                                    FragranceShopComponent(
                                        modifier = Modifier
                                            .clickable(onClick = {
                                                model.logEvent(
                                                    DiffuserControl.RecommendedFragranceTapped(
                                                        source = ScentNotesScreen(),
                                                        diffuserId = trackerId.diffuserId,
                                                        recommendedProductSku = recommendedFragrance.sku,
                                                        currentFragranceSku = fragrance.fragranceCode,
                                                        position = index,
                                                        totalRecommendations = recommendedFragrances.size
                                                    )
                                                )
                                                onRecommendedFragrancesClick(
                                                    recommendedFragrances,
                                                    recommendedFragrance,
                                                    ScentNotesScreen()
                                                )
                                            }),
                                        fragranceName = recommendedFragrance.title,
                                        subtitle = null,
                                        fragranceImageUrl = recommendedFragrance.largeImgUrl,
                                        quantity = null,
                                        textColor = Color.White
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    })
}
