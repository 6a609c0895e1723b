/*
 * Runs the away-mode location flow for a diffuser. A non-interactive map fills the screen, and a
 * rounded bottom card shows one of three step views: search, confirm the selected location, or
 * adjust range. The step is chosen by the LocationState collected from
 * AwayModeLocationSetupViewModel. AwayModeLocationSetupContent turns UI callbacks into
 * LocationSetupEvent values, and AwayModeLocationSetupScreen routes each event to a view-model
 * call, often branching on the action type of the AwayModeLocationSetupAction it received, while
 * tap analytics travel separately through onLogEvent to the view model's logEvent. The screen
 * watches the state for saved flags to show a snackbar and report the result through
 * onLocationUpdated, and two BackHandlers decide whether back closes the search, steps back a
 * view, or leaves the screen.
 */
package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.SnackbarDuration
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.AwayMode
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import org.koin.androidx.compose.koinViewModel

/**
 * Title shown above the search input. SearchLocationContent omits it while the input is focused.
 */
@Composable
internal fun SearchLocationHeader() {
    val headText = stringResource(R.string.away_mode_search_location_header)
    Text(
        text = headText,
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = AppTheme.spacing.medium,
                top = AppTheme.spacing.small,
                end = AppTheme.spacing.medium,
                bottom = dimensionResource(R.dimen.away_mode_search_location_header_bottom_padding),
            ),
        style = AppTheme.typography.title
    )
}

/**
 * Search text field built from BasicTextField wrapped in the Material TextFieldDecorationBox,
 * which adds the Material label and trailing icon on top of a custom border and minimum height.
 * The query is fully hoisted: the field displays `query` and reports edits through onQueryChanges,
 * so its text only changes when the caller feeds a new value back. Focus is kept locally for
 * styling and also reported upward through onInputFocusChanged.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun SearchLocationInput(
    query: String,
    onQueryChanges: (String) -> Unit,
    onInputFocusChanged: (Boolean) -> Unit,
) {
    // The same interaction source goes to both the text field and the decoration box, so the
    // decoration's label and indicator react to the field's focus and press state.
    val interactionSource = remember { MutableInteractionSource() }
    val focusManager = LocalFocusManager.current
    // Local copy of the focus state, used only for padding, border colour and whether the clear
    // icon shows. It starts false and is updated in onFocusChanged.
    var isInputFocused by remember { mutableStateOf(false) }

    // When the field is focused, SearchInputRow places a back arrow before it, and the start
    // padding grows from medium to large.
    val startPadding = if (isInputFocused) AppTheme.spacing.large else AppTheme.spacing.medium
    val borderColor = if (isInputFocused) {
        colorResource(R.color.text_input_border_focused)
    } else {
        colorResource(R.color.text_input_border)
    }
    // The Material default colours supply both the field background and the cursor colour below,
    // each read for the enabled, non-error case.
    val colors = TextFieldDefaults.textFieldColors()
    val shape = RoundedCornerShape(AppTheme.spacing.inputCornerRadius)
    val inputContentDescription = stringResource(R.string.cd_search_location_input_field)

    Box(
        modifier = Modifier
            .padding(start = startPadding, end = AppTheme.spacing.medium)
            .border(
                width = dimensionResource(R.dimen.away_mode_search_location_input_border_width),
                color = borderColor,
                shape = shape
            )
            .padding(
                start = AppTheme.spacing.extraSmall,
                top = AppTheme.spacing.minimal,
                bottom = AppTheme.spacing.tiny
            )
    ) {
        // The Search IME key only clears focus and starts no search itself, because every edit
        // already reaches onQueryChanges. Losing focus sets isSearchFocused to false upstream,
        // which hides the suggestions and shows the header again while the query text stays as it
        // was.
        BasicTextField(
            value = query,
            onValueChange = onQueryChanges,
            modifier = Modifier
                .semantics { this.contentDescription = inputContentDescription }
                .background(colors.backgroundColor(enabled = true).value, TextFieldDefaults.TextFieldShape)
                .defaultMinSize(
                    minWidth = TextFieldDefaults.MinWidth,
                    minHeight = dimensionResource(R.dimen.away_mode_search_location_input_height)
                )
                .fillMaxWidth()
                .onFocusChanged { focusState ->
                    onInputFocusChanged(focusState.hasFocus)
                    // The parent is told first, then the local flag is updated in the same
                    // callback, so on the next frame the parent's isSearchFocused and this
                    // isInputFocused agree.
                    isInputFocused = focusState.hasFocus
                },
            textStyle = AppTheme.typography.input,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text, imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { focusManager.clearFocus() }),
            singleLine = true,
            maxLines = 1,
            interactionSource = interactionSource,
            cursorBrush = SolidColor(colors.cursorColor(isError = false).value),
            decorationBox = { innerTextField ->
                TextFieldDefaults.TextFieldDecorationBox(
                    value = query,
                    innerTextField = { innerTextField() },
                    enabled = true,
                    singleLine = true,
                    visualTransformation = VisualTransformation.None,
                    interactionSource = interactionSource,
                    label = {
                        Text(text = stringResource(R.string.away_mode_search_location_input_label))
                    },
                    trailingIcon = {
                        if (isInputFocused) {
                            // Clearing sends an empty string down the same path as typing, so the
                            // view model receives it as an ordinary query change for this
                            // diffuser.
                            IconButton(onClick = { onQueryChanges("") }) {
                                Icon(imageVector = Icons.Default.Close, contentDescription = null)
                            }
                        }
                    },
                    colors = colors,
                    contentPadding = PaddingValues(top = AppTheme.spacing.tiny),
                )
            },
        )
    }
}

/**
 * Close button pinned to the top-end corner over the map, drawn as a CloseIconButton on an
 * 85%-opaque white circle. The caller's modifier is appended after the fill and padding, so the
 * ConstraintLayout constraint from AwayModeLocationSetupContent applies to this full-size box.
 */
@Composable
private fun SearchLocationCloseButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val backgroundRadius = dimensionResource(R.dimen.top_navigation_bar_button_bg_circle_radius)
    val background = colorResource(R.color.white).copy(alpha = 0.85f)

    // Taps go through clickDebouncer.debounce instead of calling onClick directly. The debouncer
    // is remembered, so the same instance persists across recompositions.
    val clickDebouncer = rememberClickDebouncer()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                top = AppTheme.spacing.extraSmall,
                end = AppTheme.spacing.extraSmall
            )
            .then(modifier),
        contentAlignment = Alignment.TopEnd
    ) {
        CloseIconButton(
            onClick = { clickDebouncer.debounce(onClick) },
            modifier = Modifier.drawBehind {
                // The circle is drawn behind the icon button, centred on its bounds.
                // backgroundRadius is a dp dimension converted to pixels inside the draw scope, so
                // it follows the screen density.
                drawCircle(
                    color = background,
                    radius = backgroundRadius.toPx()
                )
            },
            tint = AppTheme.colors.icon,
        )
    }
}

/**
 * Adds a small gap before the suggestions and makes the list fill the remaining card height. In
 * the search state the card itself fills from the guideline to the bottom.
 */
@Composable
private fun LocationSuggestions(
    predictedLocations: List<Coordinates>,
    onAddressClick: (Coordinates) -> Unit
) {
    Spacer(modifier = Modifier.height(AppTheme.spacing.extraSmall))
    SearchLocationSuggestions(
        predictedLocations = predictedLocations,
        onAddressClick = onAddressClick,
        modifier = Modifier.fillMaxHeight()
    )
}

@Composable
private fun SearchLocationSuggestions(
    predictedLocations: List<Coordinates>,
    onAddressClick: (Coordinates) -> Unit,
    modifier: Modifier = Modifier
) {
    // The bottom content padding keeps the last row clear of the card's edge when the list is
    // scrolled to the end. An empty list renders no rows.
    LazyColumn(
        modifier = modifier,
        contentPadding = PaddingValues(bottom = AppTheme.spacing.medium)
    ) {
        // Rows are tracked by position. Each row's click passes its Coordinates back unchanged.
        items(predictedLocations) { location ->
            LocationSuggestionItem(
                location = location,
                onClick = { onAddressClick(location) }
            )
        }
    }
}

/**
 * Use-current-location action. On tap it first calls onQuery with the visible label and then
 * onClick. SearchLocationContent uses onQuery only to log a DefaultButtonTappedEvent with that
 * label, so the tap is logged before the location is used.
 */
@Composable
internal fun UseCurrentLocationButton(
    onClick: () -> Unit,
    onQuery: (String) -> Unit,
) {
    val buttonText = stringResource(R.string.away_mode_search_location_use_current)
    val contentDescription = stringResource(R.string.cd_use_current_location_btn)

    TextButton(
        onClick = {
            onQuery(buttonText)
            onClick()
        },
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(AppTheme.spacing.small),
        ) {
            Image(
                imageVector = ImageVector.vectorResource(R.drawable.ic_current_location),
                contentDescription = contentDescription
            )
            Text(
                text = buttonText,
                style = AppTheme.typography.label
            )
        }
    }
}

/**
 * Primary button whose content switches between text and a progress indicator according to
 * `loading`. Callers pass the same isSaving flag to both enabled and loading, so while a save runs
 * the spinner shows and further taps are blocked.
 */
@Composable
private fun FilledButtonWithLoading(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    loading: Boolean = false
) {
    FilledButton(
        onClick = onClick,
        horizontalPadding = 0.dp,
        enabled = enabled,
    ) {
        ButtonTextWithProgressIndicator(
            text = text,
            loading = loading,
            contentColor = colorResource(R.color.white)
        )
    }
}

/**
 * Centred spinner in the theme's primary colour. The caller's modifier decides its area: full
 * width below the header while the search state loads, or full size while suggestions are being
 * fetched.
 */
@Composable
private fun LoadingIndicator(
    modifier: Modifier = Modifier
) {
    val color = AppTheme.colors.primary
    val strokeWidth = AppTheme.spacing.loaderStrokeWidth

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(AppTheme.spacing.loaderSize),
            color = color,
            strokeWidth = strokeWidth
        )
    }
}

/**
 * Confirmation step. It shows the chosen location's formatted name and address with a Change link,
 * a Confirm button and an Adjust range link. Every tap first sends a DefaultButtonTappedEvent,
 * tagged with this screen and the button's label, through onSetupScreenEvent, and then calls the
 * matching action callback.
 */
@Composable
private fun LocationSelectedContent(
    uiState: LocationState.LocationSelected,
    onSaveClick: () -> Unit,
    onCancelClick: () -> Unit,
    onAdjustRangeClick: () -> Unit,
    onSetupScreenEvent: (AnalyticsEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The screen object is passed to AnalyticsScreenLog and reused in every tap event below, so
    // those taps are attributed to the location confirmation screen of the AWAY_MODE_V2 flow.
    val screen = AwayMode.LocationConfirmationScreen(AnalyticsAppFlow.AWAY_MODE_V2)
    AnalyticsScreenLog(
        screen = screen,
        lifecycleOwner = LocalLifecycleOwner.current
    )
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = AppTheme.spacing.medium,
                end = AppTheme.spacing.medium,
                bottom = AppTheme.spacing.extraLarge,
            )
            .then(modifier),
    ) {
        Text(
            text = stringResource(R.string.away_mode_set_diffuser_location_header),
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = AppTheme.spacing.small,
                    bottom = dimensionResource(R.dimen.away_mode_search_location_header_bottom_padding)
                ),
            style = AppTheme.typography.title,
        )
        Text(
            text = stringResource(R.string.away_mode_set_diffuser_location_message),
            style = AppTheme.typography.body,
        )
        Row(
            modifier = Modifier
                .padding(top = AppTheme.spacing.extraSmall, bottom = AppTheme.spacing.regular)
                .clip(RoundedCornerShape(AppTheme.spacing.cornerRadius))
                .background(colorResource(R.color.cream))
                .fillMaxWidth()
                .padding(
                    start = AppTheme.spacing.extraSmall,
                    top = AppTheme.spacing.extraSmall,
                    end = AppTheme.spacing.extraSmall,
                    bottom = AppTheme.spacing.extraSmall
                ),
            verticalAlignment = Alignment.Top
        ) {
            Image(
                imageVector = ImageVector.vectorResource(R.drawable.ic_location_new),
                contentDescription = "",
                modifier = Modifier.size(dimensionResource(R.dimen.away_mode_set_diffuser_location_icon_size)),
            )
            Spacer(modifier = Modifier.width(AppTheme.spacing.small))
            // The address takes the remaining row width through weight(1f), which leaves the
            // Change link its natural width. Long addresses are cut at three lines with an
            // ellipsis.
            Text(
                text = formatAddress(uiState.selectedLocation.name, uiState.selectedLocation.address),
                modifier = Modifier.weight(1f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 3,
                style = AppTheme.typography.body,
            )
            val changeButtonText = stringResource(R.string.away_mode_set_diffuser_location_change_btn)
            // Change link. AwayModeLocationSetupContent wires onCancelClick to
            // ChangeLocationClicked, and the screen routes that event to onChangeLocation.
            Box(
                modifier = Modifier
                    .clickable {
                        onSetupScreenEvent(DefaultButtonTappedEvent(screen, changeButtonText))
                        onCancelClick()
                    }
                    .padding(
                        start = AppTheme.spacing.large,
                        end = AppTheme.spacing.small,
                        bottom = AppTheme.spacing.extraSmall
                    )
            ) {
                ButtonText(
                    text = changeButtonText,
                    style = AppTheme.typography.label
                )
            }
        }
        // The label is read once into a val, so the analytics event carries exactly the text shown
        // on the button.
        val confirmButtonText = stringResource(R.string.away_mode_set_diffuser_location_confirm_btn)
        // While uiState.isSaving is true, the button is disabled and shows its spinner, so
        // onSaveClick cannot fire again until the view model clears the flag.
        FilledButtonWithLoading(
            text = stringResource(id = R.string.away_mode_set_diffuser_location_confirm_btn),
            onClick = {
                onSetupScreenEvent(DefaultButtonTappedEvent(screen, confirmButtonText))
                onSaveClick()
            },
            enabled = !uiState.isSaving,
            loading = uiState.isSaving
        )
        Spacer(modifier = Modifier.height(AppTheme.spacing.buttonSpacing))
        val adjustRangeButtonText = stringResource(id = R.string.away_mode_set_diffuser_location_adjust_range_btn)
        // Adjust range dispatches AdjustRangeClicked, which the screen routes to the view model's
        // onAdjustRange.
        TextButton(
            onClick = {
                onSetupScreenEvent(DefaultButtonTappedEvent(screen, adjustRangeButtonText))
                onAdjustRangeClick()
            },
            horizontalPadding = 0.dp,
        ) {
            ButtonText(text = stringResource(id = R.string.away_mode_set_diffuser_location_adjust_range_btn))
        }
    }
}

/**
 * Range step with one radio option per CategoryOptions entry, a Set range button and Cancel.
 * Choosing an option only updates the selection through onRadiusSelected. Nothing is saved until
 * Set range passes the currently selected radius to onSaveRangeClick. The radios and Set range are
 * disabled while isSaving.
 */
@Composable
private fun AdjustRangeContent(
    uiState: LocationState.AdjustRange,
    onRadiusSelected: (CategoryOptions) -> Unit,
    onSaveRangeClick: (CategoryOptions) -> Unit,
    onCancelClick: () -> Unit,
    onSetupScreenEvent: (AnalyticsEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    val screen = AwayMode.AdjustRangeScreen(AnalyticsAppFlow.AWAY_MODE_V2)
    AnalyticsScreenLog(
        screen = screen,
        lifecycleOwner = LocalLifecycleOwner.current
    )
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = AppTheme.spacing.medium,
                end = AppTheme.spacing.medium,
                bottom = AppTheme.spacing.extraLarge,
            )
            .then(modifier),
    ) {
        Text(
            text = stringResource(R.string.away_mode_adjust_range_header),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppTheme.spacing.small),
            style = AppTheme.typography.title,
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = AppTheme.spacing.extraLarge),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Options appear in the enum's declaration order, spread across the row. An option is
            // marked selected only when it equals selectedRadius. Its translated label serves both
            // as the radio label and as the button name in the analytics event.
            CategoryOptions.entries.forEach { option ->
                val categoryStringRes = option.stringRes
                val categoryText = stringResource(categoryStringRes)
                val isSelected = option == uiState.selectedRadius

                RadioOption(
                    label = categoryText,
                    selected = isSelected,
                    onClick = {
                        onSetupScreenEvent(DefaultButtonTappedEvent(screen, categoryText))
                        onRadiusSelected(option)
                    },
                    enabled = !uiState.isSaving
                )
            }
        }
        val setRangeText = stringResource(R.string.away_mode_adjust_range_set_range_btn)
        FilledButtonWithLoading(
            text = stringResource(R.string.away_mode_adjust_range_set_range_btn),
            onClick = {
                onSetupScreenEvent(DefaultButtonTappedEvent(screen, setRangeText))
                onSaveRangeClick(uiState.selectedRadius)
            },
            enabled = !uiState.isSaving,
            loading = uiState.isSaving
        )
        Spacer(
            modifier = Modifier.height(AppTheme.spacing.buttonSpacing)
        )
        // The Cancel label comes from the base module's shared strings rather than this module's
        // R.
        val cancelText = stringResource(id = com.daldevio.base.R.string.global_cancel)
        TextButton(
            onClick = {
                onSetupScreenEvent(DefaultButtonTappedEvent(screen, cancelText))
                onCancelClick()
            },
            horizontalPadding = 0.dp,
        ) {
            ButtonText(text = stringResource(id = com.daldevio.base.R.string.global_cancel))
        }
    }
}

/**
 * Search step whose layout depends on shouldShowKeyboard, the parent's focus flag. When unfocused
 * it shows the header, the input and, if a current location is known, the use-current-location
 * button. When focused it shows a back arrow with the input, followed by either suggestions or a
 * spinner. While uiState.isLoading is true, a spinner replaces everything below the header.
 */
@Composable
private fun SearchLocationContent(
    uiState: LocationState.SearchState,
    onQueryChanges: (String) -> Unit,
    onSuggestionSelected: (Coordinates) -> Unit,
    onUseCurrentLocationClick: (Coordinates) -> Unit,
    onCancel: () -> Unit,
    shouldShowKeyboard: Boolean,
    onInputFocusChanged: (Boolean) -> Unit,
    onSetupScreenEvent: (AnalyticsEvent) -> Unit,
) {
    val screen = AwayMode.LocationSetupScreen(AnalyticsAppFlow.AWAY_MODE_V2)
    AnalyticsScreenLog(
        screen = screen,
        lifecycleOwner = LocalLifecycleOwner.current
    )

    val focusManager = LocalFocusManager.current
    // Closing clears focus first, which drops shouldShowKeyboard to false through
    // onInputFocusChanged. It then reports the cancel, which the screen forwards to onCancelSearch
    // for this diffuser.
    val onClose = {
        focusManager.clearFocus()
        onCancel()
    }
    // Back press leaves the focused search input
    BackHandler(enabled = shouldShowKeyboard) {
        // This handler is composed after the screen-level BackHandler, so while it is enabled it
        // receives back presses first. When the input is not focused, back falls through to the
        // screen's handler.
        onClose()
    }

    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        if (!shouldShowKeyboard) {
            SearchLocationHeader()
        }
        if (uiState.isLoading) {
            LoadingIndicator(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppTheme.spacing.medium)
            )
        } else {
            // Here `enabled` only controls whether the back arrow is shown; the text field stays
            // editable either way.
            SearchInputRow(
                query = uiState.searchQuery,
                enabled = shouldShowKeyboard,
                onQueryChanges = onQueryChanges,
                onInputFocusChanged = onInputFocusChanged,
                onClose = onClose
            )
            if (!shouldShowKeyboard) {
                // When currentLocation is null the button is left out entirely, and only the
                // header and input remain.
                uiState.currentLocation?.let { currentLocation ->
                    Spacer(modifier = Modifier.height(AppTheme.spacing.large))
                    UseCurrentLocationButton(
                        onClick = { onUseCurrentLocationClick(currentLocation) },
                        onQuery = { buttonText ->
                            onSetupScreenEvent(DefaultButtonTappedEvent(screen, buttonText))
                        }
                    )
                }
            } else {
                // isSearchInProgress swaps the list for a full-size spinner, so the previous
                // suggestions are hidden while a query is being resolved.
                if (!uiState.isSearchInProgress) {
                    Spacer(modifier = Modifier.height(AppTheme.spacing.large))
                    LocationSuggestions(
                        predictedLocations = uiState.predictedLocations,
                        onAddressClick = onSuggestionSelected
                    )
                } else {
                    LoadingIndicator(
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            }
        }
    }
}

/**
 * The back arrow appears only when `enabled` is true, which means the input is focused, and it
 * calls onClose. The input follows it in the same row.
 */
@Composable
internal fun SearchInputRow(
    query: String,
    enabled: Boolean,
    onQueryChanges: (String) -> Unit,
    onInputFocusChanged: (Boolean) -> Unit,
    onClose: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth()
    ) {
        if (enabled) {
            IconButton(onClick = onClose) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = null
                )
            }
        }
        SearchLocationInput(
            query = query,
            onQueryChanges = onQueryChanges,
            onInputFocusChanged = onInputFocusChanged
        )
    }
}

/**
 * Entry point for the flow. diffuserId is forwarded to every view-model call that loads or writes
 * the diffuser's location data. locationSetupAction decides the starting location, the snackbar
 * message, and how Save range, Cancel and back behave. onLocationUpdated receives the saved
 * location and the action's isEnabled flag once the state reports a save, while onCloseClick
 * leaves without saving. The view model defaults to one resolved from Koin.
 */
@Composable
fun AwayModeLocationSetupScreen(
    diffuserId: String,
    diffuserModel: DiffuserModel,
    locationSetupAction: AwayModeLocationSetupAction,
    onLocationUpdated: (Coordinates, Boolean) -> Unit,
    onCloseClick: () -> Unit,
    snackbarViewModel: SnackbarViewModel,
    setupViewModel: AwayModeLocationSetupViewModel = koinViewModel()
) {
    // The state is collected only while the lifecycle is at least STARTED. Each new value
    // recomposes the content and restarts the LaunchedEffect below.
    val uiState by setupViewModel.state.collectAsStateWithLifecycle()
    val lifecycleOwner = LocalLifecycleOwner.current

    // Loads the starting location on ON_CREATE. A lifecycle replays missed events to a newly added
    // observer, so if the owner is already created when this effect runs, ON_CREATE is delivered
    // at once. The load therefore runs once per registration, and again only if lifecycleOwner
    // changes.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_CREATE) {
                setupViewModel.loadCurrentLocation(locationSetupAction.currentLocation)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    val context = LocalContext.current
    // Keyed on the whole state, so it reruns for every new state value and reports a save once per
    // distinct saved state. For LocationSelected the message depends on the action: SETUP_LOCATION
    // gets the setup confirmation, while ADJUST_RANGE and CHANGE_LOCATION get the update
    // confirmation. A saved AdjustRange always uses the update message.
    LaunchedEffect(uiState, context) {
        // Copied to a local val so the smart casts below hold, because uiState is a delegated
        // property.
        val state = uiState
        if (state is LocationState.LocationSelected && state.isLocationSaved) {
            val messageRes = when (locationSetupAction.actionType) {
                ActionType.SETUP_LOCATION -> R.string.away_mode_location_setup_confirmation_snackbar_message
                ActionType.ADJUST_RANGE, ActionType.CHANGE_LOCATION ->
                    R.string.away_mode_location_update_confirmation_snackbar_message
            }
            val message = context.getString(messageRes)
            snackbarViewModel.showSnackbar(message, SnackbarDuration.Short)
            // The snackbar is requested before the caller is given the saved location and the
            // action's isEnabled flag.
            onLocationUpdated(state.selectedLocation, locationSetupAction.isEnabled)
        } else if (state is LocationState.AdjustRange) {
            if (state.isRangeSaved) {
                val message = context.getString(
                    R.string.away_mode_location_update_confirmation_snackbar_message
                )
                snackbarViewModel.showSnackbar(message, SnackbarDuration.Short)
                onLocationUpdated(state.selectedLocation, locationSetupAction.isEnabled)
            }
        }
    }

    // On back, either finish the composable or go back to the previous state view
    BackHandler {
        // In ChangeLocation or AdjustRange, back closes the screen when the action is ADJUST_RANGE
        // and otherwise returns to location editing. From LocationSelected it cancels the edit.
        // Any other state, including search and loading, leaves the screen.
        when (uiState) {
            is LocationState.ChangeLocation,
            is LocationState.AdjustRange -> {
                if (locationSetupAction.actionType == ActionType.ADJUST_RANGE) {
                    onCloseClick()
                } else {
                    setupViewModel.startEditingLocation()
                }
            }
            is LocationState.LocationSelected -> {
                setupViewModel.cancelLocationEdit()
            }
            else -> {
                onCloseClick()
            }
        }
    }

    // The content raises LocationSetupEvent values, and this lambda maps each one to a single
    // view-model call, adding diffuserId wherever the call touches the diffuser.
    // SaveLocationClicked passes the action's isEnabled flag and a final flag that is true only
    // for SETUP_LOCATION.
    DesignSystemTheme {
        AwayModeLocationSetupContent(
            uiState = uiState,
            diffuserModel = diffuserModel,
            onSetupScreenEvent = { event ->
                when (event) {
                    is LocationSetupEvent.QueryChanged ->
                        setupViewModel.onQueryChanged(diffuserId, event.query)
                    is LocationSetupEvent.SuggestionSelected ->
                        setupViewModel.onSuggestionSelected(diffuserId, event.location)
                    LocationSetupEvent.CancelSearchClicked ->
                        setupViewModel.onCancelSearch(diffuserId)
                    is LocationSetupEvent.UseCurrentLocationClicked ->
                        setupViewModel.onUseCurrentLocation(diffuserId, event.location)
                    LocationSetupEvent.ChangeLocationClicked ->
                        setupViewModel.onChangeLocation()
                    LocationSetupEvent.AdjustRangeClicked ->
                        setupViewModel.onAdjustRange()
                    is LocationSetupEvent.RadiusSelected ->
                        setupViewModel.selectRadius(event.radius)
                    is LocationSetupEvent.SaveRangeClicked -> {
                        // With an ADJUST_RANGE action, the range is saved at once together with
                        // the location and the enabled flag. In the other flows the radius is only
                        // applied through applyRadius, which takes no diffuserId.
                        if (locationSetupAction.actionType == ActionType.ADJUST_RANGE) {
                            setupViewModel.saveAdjustedRange(
                                diffuserId,
                                event.radius,
                                event.location,
                                locationSetupAction.isEnabled
                            )
                        } else {
                            setupViewModel.applyRadius(event.radius)
                        }
                    }
                    is LocationSetupEvent.SaveLocationClicked ->
                        setupViewModel.saveLocation(
                            diffuserId,
                            locationSetupAction.isEnabled,
                            event.location,
                            locationSetupAction.actionType == ActionType.SETUP_LOCATION
                        )
                    // Cancel mirrors the back behaviour in AdjustRange: it closes the screen in
                    // the ADJUST_RANGE flow and otherwise returns to location editing.
                    LocationSetupEvent.CancelClicked -> {
                        if (locationSetupAction.actionType == ActionType.ADJUST_RANGE) {
                            onCloseClick()
                        } else {
                            setupViewModel.startEditingLocation()
                        }
                    }
                }
            },
            onCloseClick = onCloseClick,
            onLogEvent = setupViewModel::logEvent,
            modifier = Modifier.fillMaxSize(),
        )
        ViewModelMessageHandler(setupViewModel)
    }
}

/**
 * Lays out the map, close button, optional scrim and bottom card in a ConstraintLayout, and picks
 * the card's step view from uiState. It owns two pieces of UI state. isSearchFocused is set by the
 * search input and drives the scrim, card height and back arrow. isMapLoaded is set by the map
 * callback and gates the card's slide-in.
 */
@Composable
private fun AwayModeLocationSetupContent(
    uiState: LocationState,
    diffuserModel: DiffuserModel,
    onSetupScreenEvent: (LocationSetupEvent) -> Unit,
    onCloseClick: () -> Unit,
    onLogEvent: (AnalyticsEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // isSearchFocused uses plain remember, so it resets to false when the activity is recreated.
    // isMapLoaded uses rememberSaveable and survives recreation.
    var isSearchFocused by remember { mutableStateOf(false) }
    var isMapLoaded by rememberSaveable { mutableStateOf(false) }
    val isLoading = uiState is LocationState.Loading
    // Fraction of the parent height, measured from the bottom, at which the card's top sits. It
    // stays at 0, with the card top at the bottom edge, until the state is not Loading and the map
    // has loaded. It then animates to 0.45 over 300 ms after a 200 ms delay. If both conditions
    // already hold on first composition, 0.45 is the initial value and nothing animates.
    val cardTopGuideline by animateFloatAsState(
        targetValue = if (!isLoading && isMapLoaded) 0.45f else 0.0f,
        animationSpec = tween(durationMillis = 300, delayMillis = 200),
        label = "cardTopGuidelineAnim"
    )

    Box(
        modifier = modifier,
    ) {
        // In Loading only a progress bar is shown. The map is not composed, so onMapLoaded cannot
        // fire until loading ends.
        if (isLoading) {
            ProgressBar(
                strokeWidthRes = R.dimen.progress_bar_thickness_medium,
                sizeRes = R.dimen.progress_bar_size_xxsmall
            )
        } else {
            ConstraintLayout(
                modifier = Modifier.fillMaxSize()
            ) {
                // Five references for the map, close button, scrim, card anchor and card. The
                // scrim reference stays unused while the search is not focused.
                val (mapRef, closeButtonRef, scrimRef, cardAnchorRef, cardRef) = createRefs()

                val mapState = uiState.toMapState()
                val mapLocation = uiState.toMapLocation()
                // A radius goes to the map only in AdjustRange; every other state passes null.
                val selectedRadius = (uiState as? LocationState.AdjustRange)?.selectedRadius

                // The map's bottom is tied to the anchor rather than the card, so it ends
                // cardOverlap below the card's top. The map is non-interactive, and onMapLoaded
                // sets isMapLoaded, which starts the card animation.
                DiffuserLocationMap(
                    diffuserModel = diffuserModel,
                    modifier = Modifier
                        .fillMaxSize()
                        .constrainAs(mapRef) {
                            top.linkTo(parent.top)
                            bottom.linkTo(cardAnchorRef.bottom)
                            height = Dimension.fillToConstraints
                        },
                    mapState = mapState,
                    radius = selectedRadius,
                    location = mapLocation,
                    isInteractive = false,
                    onMapLoaded = { isMapLoaded = true },
                )

                SearchLocationCloseButton(
                    onClick = onCloseClick,
                    modifier = Modifier.constrainAs(closeButtonRef) {
                        top.linkTo(parent.top)
                        end.linkTo(parent.end)
                    }
                )

                // Dims the map while the search input is focused
                if (isSearchFocused) {
                    // Composed after the map and close button, so it draws over both. The card is
                    // composed later and stays above the scrim.
                    Box(
                        modifier = Modifier
                            .background(Color.Black.copy(alpha = 0.6f))
                            .fillMaxSize()
                            .constrainAs(scrimRef) {
                                top.linkTo(parent.top)
                                bottom.linkTo(parent.bottom)
                            }
                    )
                }

                // Lets the map extend under the rounded top corners of the card
                val cardOverlap = AppTheme.spacing.extraLarge
                // Zero-height box whose top, and therefore its bottom, sits cardOverlap below the
                // card's top. For example, with the card top at y = 600 and an overlap of 32, the
                // anchor and the map's bottom are at 632, behind the card's rounded corners.
                Box(
                    modifier = Modifier.constrainAs(cardAnchorRef) {
                        top.linkTo(cardRef.top, margin = cardOverlap)
                    }
                )

                // A focused search puts the card's top at 0.9 of the height from the bottom, which
                // is 10% down from the top, bypassing cardTopGuideline's animation. Otherwise the
                // top follows the animated fraction; for example, 0.45 places it 55% of the way
                // down.
                val cardGuideline = createGuidelineFromBottom(if (isSearchFocused) 0.9f else cardTopGuideline)
                val cardShape = RoundedCornerShape(
                    topStart = AppTheme.spacing.cardCornerRadius,
                    topEnd = AppTheme.spacing.cardCornerRadius
                )
                // The shadow is applied before the clip, so it is drawn outside the clipped
                // top-rounded shape instead of being cut off by it.
                Column(
                    modifier = Modifier
                        .shadow(elevation = AppTheme.spacing.cardElevation, shape = cardShape)
                        .clip(cardShape)
                        // Consumes clicks so they don't reach the map below
                        .clickable(interactionSource = null, indication = null, onClick = {})
                        .background(colorResource(R.color.white))
                        .animateContentSize()
                        .constrainAs(cardRef) {
                            top.linkTo(cardGuideline)
                            bottom.linkTo(parent.bottom)
                            // In the search state the card stretches from the guideline to the
                            // bottom, which gives the suggestion list a fixed area to scroll in.
                            // The other steps size to their content.
                            height = if (uiState is LocationState.SearchState) {
                                Dimension.fillToConstraints
                            } else {
                                Dimension.preferredWrapContent
                            }
                        },
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Spacer(modifier = Modifier.height(AppTheme.spacing.handleTopSpacing))
                    BottomSheetHandle()
                    Spacer(modifier = Modifier.height(AppTheme.spacing.handleBottomSpacing))
                    // Any state other than the three step states shows only the handle inside the
                    // card.
                    when (uiState) {
                        is LocationState.SearchState -> {
                            // The parent's focus flag goes in as shouldShowKeyboard and is updated
                            // from the input's focus callback, which links SearchLocationInput
                            // back to this layout. Tap analytics go through onLogEvent, not
                            // through the event mapping.
                            SearchLocationContent(
                                uiState = uiState,
                                onQueryChanges = { query ->
                                    onSetupScreenEvent(LocationSetupEvent.QueryChanged(query))
                                },
                                onSuggestionSelected = { location ->
                                    onSetupScreenEvent(LocationSetupEvent.SuggestionSelected(location))
                                },
                                onUseCurrentLocationClick = { location ->
                                    onSetupScreenEvent(LocationSetupEvent.UseCurrentLocationClicked(location))
                                },
                                onCancel = {
                                    onSetupScreenEvent(LocationSetupEvent.CancelSearchClicked)
                                },
                                shouldShowKeyboard = isSearchFocused,
                                onInputFocusChanged = { isSearchFocused = it },
                                onSetupScreenEvent = onLogEvent,
                            )
                        }

                        is LocationState.LocationSelected -> {
                            // Change is sent as ChangeLocationClicked. Save carries the
                            // selectedLocation of the state being composed.
                            LocationSelectedContent(
                                uiState = uiState,
                                onSaveClick = {
                                    onSetupScreenEvent(LocationSetupEvent.SaveLocationClicked(uiState.selectedLocation))
                                },
                                onCancelClick = {
                                    onSetupScreenEvent(LocationSetupEvent.ChangeLocationClicked)
                                },
                                onAdjustRangeClick = {
                                    onSetupScreenEvent(LocationSetupEvent.AdjustRangeClicked)
                                },
                                onSetupScreenEvent = onLogEvent,
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }

                        is LocationState.AdjustRange -> {
                            // Save range sends the radius chosen in AdjustRangeContent together
                            // with this state's selectedLocation, so both are available for the
                            // ADJUST_RANGE save.
                            AdjustRangeContent(
                                uiState = uiState,
                                onRadiusSelected = { radius ->
                                    onSetupScreenEvent(LocationSetupEvent.RadiusSelected(radius))
                                },
                                onSaveRangeClick = { radius ->
                                    onSetupScreenEvent(
                                        LocationSetupEvent.SaveRangeClicked(
                                            radius = radius,
                                            location = uiState.selectedLocation
                                        )
                                    )
                                },
                                onCancelClick = {
                                    onSetupScreenEvent(LocationSetupEvent.CancelClicked)
                                },
                                onSetupScreenEvent = onLogEvent,
                            )
                        }

                        else -> {
                        }
                    }
                }
            }
        }
    }
}
