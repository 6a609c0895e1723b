/*
 * Shows a screen for choosing a time zone for a device, driven by three view-model flows: the UI
 * state, a saving flag and a loading flag. The UI state picks one of four views: the selectable
 * list, a progress placeholder, an error view with a retry button, or closing the screen. Time
 * zones are loaded when the lifecycle reports ON_CREATE. Taps on the list call pickTimezone,
 * pull-to-refresh and retry call refreshTimezones, and the save button calls confirmDeviceTimezone
 * with the diffuser id. The composables below the screen hold no state of their own: the selection
 * comes from LoadedTimezones.selectedTimezone and each user event is passed up as a callback.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import unnamed.TimezoneUiState.Error
import unnamed.TimezoneUiState.LoadedTimezones
import unnamed.TimezoneUiState.Loading

@Composable
fun SelectTimezoneScreen(onBackButtonClicked: () -> Unit, diffuserId: String, currentTimezoneId: String, viewModel: SelectTimezoneViewModel = koinViewModel()) {
  AppTheme {
    val uiState = viewModel.uiStateFlow.collectAsStateWithLifecycle().value
    val isSaving = viewModel.isSavingFlow.collectAsStateWithLifecycle().value
    val isLoading = viewModel.isLoadingFlow.collectAsStateWithLifecycle().value
    val scope = rememberCoroutineScope()
    val lifecycleOwner = androidx.lifecycle.compose.LocalLifecycleOwner.current
    // The observer is created once for each lifecycle owner, so it reads loadTimezones through
    // this updated state to call the newest reference, not one captured when the effect first ran.
    val loadTimezones = androidx.compose.runtime.rememberUpdatedState(viewModel::loadTimezones)
    // Keyed on lifecycleOwner: a new owner disposes the old effect, which removes the old observer
    // before a new one is registered, so no owner keeps a stale observer.
    DisposableEffect(lifecycleOwner) {
      val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_CREATE) {
          scope.launch {
            loadTimezones.value(false, currentTimezoneId)
          }
        }
      }
      lifecycleOwner.lifecycle.addObserver(observer)
      onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    Column(modifier = Modifier.fillMaxSize()) {
      TopNavigationBar(onBackClick = onBackButtonClicked, title = stringResource(R.string.fragment_select_timezone_title))
      when (uiState) {
        is LoadedTimezones -> {
          SelectTimezoneContent(
            uiState = uiState,
            isSaving = isSaving,
            onTimezoneClick = { viewModel.pickTimezone(it.timeZone.id) },
            onReloadTimezones = { viewModel.refreshTimezones(currentTimezoneId) },
            onSave = { viewModel.confirmDeviceTimezone(diffuserId) },
            isLoading = isLoading
          )
        }
        is Loading -> {
          ProgressPlaceholder(thicknessRes = R.dimen.progress_bar_thickness_medium, sizeRes = R.dimen.progress_bar_size_xxsmall)
        }
        is Error -> {
          TimezonesLoadFail { viewModel.refreshTimezones(currentTimezoneId) }
        }
        is TimezoneUiState.Closed -> {
          // LaunchedEffect(Unit) runs the back callback once when Closed enters composition,
          // rather than on every recomposition while the state stays Closed.
          LaunchedEffect(Unit) { onBackButtonClicked() }
        }
      }
      // Placed after the when block, so it is composed whichever of the four states is showing.
      ViewModelMessageHandler(viewModel = viewModel)
    }
  }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun SelectTimezoneContent(uiState: LoadedTimezones, isSaving: Boolean, onTimezoneClick: (TimezoneItemState) -> Unit, onReloadTimezones: () -> Unit, onSave: () -> Unit, isLoading: Boolean) {
  // The indicator's refreshing flag follows isSaving, not isLoading, so the top spinner shows
  // while a save is running. A pull gesture only calls onReloadTimezones.
  val pullRefreshState = rememberPullRefreshState(refreshing = isSaving, onRefresh = {
    onReloadTimezones()
  })
  val selectedItem = uiState.selectedTimezone
  val saveDescription = stringResource(R.string.cd_global_btn_save)
  Column {
    // The Box stacks the list, the refresh indicator and the button column. The button column is
    // aligned to the bottom edge, so it is drawn over the end of the list.
    Box(modifier = Modifier.pullRefresh(pullRefreshState)) {
      SelectTimezoneList(uiState = uiState, onTimezoneClick = onTimezoneClick)
      PullRefreshIndicator(refreshing = isSaving, state = pullRefreshState, modifier = Modifier.align(Alignment.TopCenter),
        backgroundColor = AppThemeTokens.colors.refreshIndicatorBackground,
        contentColor = AppThemeTokens.colors.refreshIndicatorContent)
      Column(modifier = Modifier
        .height(AppThemeTokens.dimens.bottomSectionHeight)
        .align(Alignment.BottomCenter)) {
        // Example: with no selection the button is disabled whatever isLoading is, and with a
        // selection it is disabled only while isLoading is true.
        FilledButton(onClick = onSave,
          enabled = selectedItem != null && !isLoading,
          modifier = Modifier
            .semantics(false) {
              contentDescription = saveDescription
            }
            .padding(top = AppThemeTokens.dimens.buttonTopPadding)) {
          // While loading, a spinner replaces the button label, and the button stays disabled
          // through the enabled check above.
          if (isLoading) {
            CircularProgressIndicator(modifier = Modifier.size(AppThemeTokens.dimens.progressIndicatorSize),
              color = AppThemeTokens.colors.progressIndicator,
              strokeWidth = AppThemeTokens.dimens.progressIndicatorStrokeWidth)
          } else {
            ButtonText(stringResource(com.daldevio.base.R.string.global_save))
          }
        }
      }
    }
  }
}

@Composable
fun SelectTimezoneList(uiState: LoadedTimezones, onTimezoneClick: (TimezoneItemState) -> Unit, modifier: Modifier = Modifier) {
  val timezones = uiState.timezones
  val selectedItem = uiState.selectedTimezone
  LazyColumn(modifier = modifier.fillMaxSize()) {
    items(timezones) { item ->
      SelectTimezoneItem(name = item.name,
        selected = item == selectedItem,
        onClick = { onTimezoneClick(item) })
    }
  }
}

@Composable
fun SelectTimezoneItem(name: String, selected: Boolean, onClick: () -> Unit) {
  // Padding comes before clickable in the chain, so the vertical padding lies outside the
  // clickable area.
  Row(modifier = Modifier
    .padding(PaddingValues(vertical = AppThemeTokens.dimens.listItemVerticalPadding))
    .clickable(onClick = onClick),
    verticalAlignment = Alignment.CenterVertically) {
    // The radio button and the row share one onClick, so a tap on either reports the same item.
    RadioButton(selected = selected, onClick = onClick, modifier = Modifier.padding(start = AppThemeTokens.dimens.listItemHorizontalPadding), colors = RadioButtonDefaults.colors(selectedColor = Color.Black))
    // weight(1f) lets the name fill the row width left after the radio button, so long names wrap
    // instead of pushing the row wider.
    Text(text = name, modifier = Modifier
      .weight(1f)
      .padding(start = AppThemeTokens.dimens.listItemTextPadding, end = AppThemeTokens.dimens.listItemHorizontalPadding),
      style = AppThemeTokens.typography.listItem)
  }
}

@Composable
fun TimezonesLoadFail(onTryAgainClicked: () -> Unit) {
  Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
    Text(text = stringResource(com.daldevio.base.R.string.error_something_went_wrong))
    val tryAgainDescription = stringResource(R.string.cd_global_try_again_button)
    Spacer(modifier = Modifier.height(AppThemeTokens.dimens.errorContentSpacing))
    FilledButton(onClick = onTryAgainClicked,
      modifier = Modifier
        .semantics(false) {
          contentDescription = tryAgainDescription
        }
        .padding(bottom = dimensionResource(R.dimen.padding_112)),
      content = { ButtonText(stringResource(com.daldevio.base.R.string.global_try_again)) })
  }
}
