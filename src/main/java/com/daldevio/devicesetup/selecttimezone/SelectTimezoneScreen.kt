/*
 * Shows a Compose screen where the user picks a timezone for one diffuser and saves it.
 * SelectTimezoneScreen collects the view model's uiState, isRefreshing and isSaving flows. It
 * starts the first load when the lifecycle reaches ON_CREATE, then shows a placeholder, an error
 * with retry, or the list, depending on the state. It navigates back once the state becomes Saved.
 * Row taps, pull-to-refresh, retry and Save all go back up as calls to updateSelectedTimezone,
 * reloadTimezones and saveTimezone, so the screen keeps no selection state of its own.
 */
package com.daldevio.devicesetup.selecttimezone

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Text
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner

import com.daldevio.baseui.utility.ViewModelMessageHandler
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.ProgressPlaceholder
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.devicesetup.viewmodel.SelectTimezoneViewModel

import kotlinx.coroutines.launch

import org.koin.androidx.compose.koinViewModel

import com.daldevio.base.R
import unnamed.SelectTimezoneItemViewModel

/**
 * diffuserId is used only when saving. currentTimezoneId is passed to the first load and to every
 * reload.
 */
@Composable
fun SelectTimezoneScreen(
    onBackButtonClicked: () -> Unit,
    diffuserId: String,
    currentTimezoneId: String,
    model: SelectTimezoneViewModel = koinViewModel(),
) {
    PuraTheme {
        Scaffold(
            bottomBar = {},
            containerColor = colorResource(id = R.color.white)
        ) { contentPadding ->
            val uiState by model.uiState.collectAsStateWithLifecycle()
            // Drives the pull-to-refresh indicator only, not the Loading placeholder.
            val isRefreshing by model.isRefreshing.collectAsStateWithLifecycle()
            // Disables Save and swaps its label for a spinner while a save is running.
            val isSaving by model.isSaving.collectAsStateWithLifecycle()
            val coroutineScope = rememberCoroutineScope()
            val lifecycleOwner = LocalLifecycleOwner.current
            // The lifecycle observer is created once per lifecycleOwner. Reading through this
            // updated state keeps it calling the current model's loadTimezones, even if a
            // different model instance comes in on recomposition.
            val loadTimezones by rememberUpdatedState(model::loadTimezones)

            // Keyed on lifecycleOwner, so the observer is removed and added again only when the
            // owner changes.
            DisposableEffect(lifecycleOwner) {
                val observer = LifecycleEventObserver { _, event ->
                    when (event) {
                        // LifecycleRegistry replays past events to a newly added observer, so
                        // ON_CREATE still arrives when the owner is already started. Later events
                        // such as ON_RESUME are ignored, so returning to the screen does not
                        // reload.
                        Lifecycle.Event.ON_CREATE -> {
                            // The scope belongs to this composition, so a load still running when
                            // the screen leaves composition is cancelled.
                            coroutineScope.launch {
                                loadTimezones(false, currentTimezoneId)
                            }
                        }
                        else -> Unit
                    }
                }
                lifecycleOwner.lifecycle.addObserver(observer)

                // Without removal, a changed owner would keep the old observer, and the old
                // lifecycle would hold a reference to it.
                onDispose {
                    lifecycleOwner.lifecycle.removeObserver(observer)
                }
            }

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(contentPadding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                TopNavigationBar(
                    onBackClick = onBackButtonClicked,
                    title = stringResource(R.string.fragment_select_timezone_title)
                )

                // Binding uiState to a local val lets the branches smart-cast it, which is how
                // Loaded can be passed to SelectTimezoneContent.
                when (val state = uiState) {
                    is SelectTimezoneUiState.Saved -> {
                        // Keyed on Unit, navigation fires once when the Saved branch enters
                        // composition, not on every recomposition while the state stays Saved.
                        LaunchedEffect(Unit) {
                            onBackButtonClicked()
                        }
                    }

                    is SelectTimezoneUiState.Loaded -> {
                        // A tap only reports the item's timezone id. The radio selection changes
                        // when the view model sends back a new Loaded state.
                        SelectTimezoneContent(
                            uiState = state,
                            isRefreshing = isRefreshing,
                            onTimezoneClick = { selectTimezoneItemViewModel ->
                                model.updateSelectedTimezone(selectTimezoneItemViewModel.timezone.id)
                            },
                            onReloadTimezones = { model.reloadTimezones(currentTimezoneId) },
                            isSaving = isSaving,
                            onSave = { model.saveTimezone(diffuserId) }
                        )
                    }

                    is SelectTimezoneUiState.Loading -> {
                        // While loading, only the top bar and this placeholder are shown.
                        ProgressPlaceholder(
                            thicknessRes = R.dimen.progress_bar_thickness_medium,
                            sizeRes = R.dimen.progress_bar_size_xxsmall
                        )
                    }

                    is SelectTimezoneUiState.LoadingError -> {
                        // Retry goes through the same reloadTimezones call as pull-to-refresh,
                        // with the same currentTimezoneId.
                        TimezonesLoadFail(
                            onTryAgainClicked = { model.reloadTimezones(currentTimezoneId) }
                        )
                    }
                }

                // Placed after the state switch, the message handler is composed in every state,
                // including Saved and LoadingError.
                ViewModelMessageHandler(viewModel = model)

            }
        }
    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun SelectTimezoneContent(
    uiState: SelectTimezoneUiState.Loaded,
    isRefreshing: Boolean,
    onTimezoneClick: (SelectTimezoneItemViewModel) -> Unit,
    onReloadTimezones: () -> Unit,
    onSave: () -> Unit,
    isSaving: Boolean,
) {
    // onRefresh only asks for a reload. The indicator keeps spinning until the view model's
    // isRefreshing turns false.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = isRefreshing,
        onRefresh = { onReloadTimezones() }
    )
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The Box stacks the list, the refresh indicator and the Save area. Putting pullRefresh on
        // it lets drags on the list reach the refresh state.
        Box(modifier = Modifier.pullRefresh(pullRefreshState)) {
            SelectTimezoneList(
                uiState = uiState,
                onTimezoneClick = onTimezoneClick,
            )
            // scale = false keeps the indicator at full size while it is pulled, instead of
            // growing with the drag.
            PullRefreshIndicator(
                refreshing = isRefreshing,
                state = pullRefreshState,
                modifier = Modifier.align(alignment = Alignment.TopCenter),
                backgroundColor = PuraTheme.colors.background,
                contentColor = PuraTheme.colors.onSurface,
                scale = false
            )

            // Read here because stringResource is composable and cannot be called inside the
            // non-composable semantics block below.
            val contentDescription = stringResource(R.string.cd_global_btn_save)
            // Fixed-height area pinned to the bottom edge, drawn over the full-size list.
            Column(
                modifier = Modifier
                    .height(PuraTheme.globalDimens.padding84)
                    .align(alignment = Alignment.BottomCenter),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Example: selectedZone null gives a disabled button. A selected zone while
                // isSaving is true also gives a disabled button, which blocks a second save during
                // one in flight.
                val isEnableButton = uiState.selectedZone != null && !isSaving
                FilledButton(
                    modifier = Modifier
                        .semantics {
                            this.contentDescription = contentDescription
                        }
                        .padding(
                            top = PuraTheme.globalDimens.paddingSmall,
                        ),
                    enabled = isEnableButton,
                    onClick = { onSave() },
                ) {
                    // The button keeps its size and enabled state logic; only its content switches
                    // between spinner and label.
                    if (isSaving) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(PuraTheme.globalDimens.buttonProgressIndicatorSize),
                            color = PuraTheme.colors.onButton,
                            strokeWidth = PuraTheme.globalDimens.buttonProgressIndicatorStrokeWidth,
                        )
                    } else {
                        ButtonText(stringResource(R.string.global_save))
                    }
                }
            }
        }
    }
}

@Composable
fun SelectTimezoneList(
    uiState: SelectTimezoneUiState.Loaded,
    onTimezoneClick: (SelectTimezoneItemViewModel) -> Unit,
    modifier: Modifier = Modifier
) {
    val timezones = uiState.timezones
    // A row is marked selected by == against this value, so the equals of
    // SelectTimezoneItemViewModel decides which radio is on.
    val selectedZone = uiState.selectedZone
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
    ) {
        // No key is given, so rows are identified by position when the list changes.
        items(
            items = timezones,
        ) { timezone ->
            SelectTimezoneItem(
                name = timezone.name,
                selected = timezone == selectedZone,
            ) {
                // The whole item is passed up, not only its id; the caller picks out timezone.id.
                onTimezoneClick(timezone)
            }
        }
    }
}

@Composable
fun SelectTimezoneItem(
    name: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .padding(vertical = PuraTheme.globalDimens.paddingXsmall)
            .clickable {
                onClick()
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        RadioButton(
            modifier = Modifier.padding(start = PuraTheme.globalDimens.paddingNormal),
            selected = selected,
            colors = RadioButtonDefaults.colors(
                selectedColor = Color.Black,
            ),
            onClick = onClick,
        )
        // weight(1f) gives the name the width left after the radio button, so long names wrap
        // instead of pushing past the edge.
        Text(
            text = name,
            style = PuraTheme.typography.body,
            modifier = Modifier
                .weight(1f)
                .padding(
                    start = PuraTheme.globalDimens.paddingSmallPlus,
                    end = PuraTheme.globalDimens.paddingNormal
                ),
        )
    }
}

@Composable
fun TimezonesLoadFail(
    onTryAgainClicked: () -> Unit,
) {
    // Bottom arrangement stacks the message, spacer and button against the bottom of the screen.
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.error_something_went_wrong)
        )
        // Read outside the semantics block for the same reason as the Save button's description.
        val contentDescription = stringResource(R.string.cd_global_try_again_button)
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding124))
        // Always enabled, so repeated taps can start repeated reloads.
        FilledButton(
            modifier = Modifier
                .semantics { this.contentDescription = contentDescription }
                .padding(bottom = dimensionResource(id = R.dimen.padding_112)),
            onClick = onTryAgainClicked,
        ) {
            ButtonText(stringResource(R.string.global_try_again))
        }
    }
}
