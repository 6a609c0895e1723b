package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.equals
import com.daldevio.base.utility.toEmojiString
import com.daldevio.datasources.entity.diffuser.DiffuserNameData as RoomName
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.TextInput
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.base.R

/**
 * Composable function for selecting or entering a room name.
 *
 * This function displays a list of room names and allows the user to select one or enter a custom room name.
 * It also includes a header with a title and navigation options.
 *
 * @param availableRoomNameData The list of predefined room names.
 * @param selectedRoomName The currently selected room name, if any.
 * @param onRoomNameChanged Lambda function to be invoked when a room name is selected or changed.
 * @param onSaveClick Lambda function to be invoked when the save button is clicked.
 * @param onExitScreenClick Lambda function to be invoked when the user wants to exit the screen.
 * @param modifier Modifier to be applied to the outermost Column layout.
 * @param showBackNavigation Boolean flag to control whether the back navigation arrow is displayed.
 * @param titleTextAlign Text alignment applied to the title text.
 */
@Composable
fun RoomNamePicker(
    availableRoomNameData: List<RoomName>,
    selectedRoomName: RoomName?,
    onRoomNameChanged: (RoomName) -> Unit,
    onSaveClick: () -> Unit,
    onExitScreenClick: () -> Unit,
    modifier: Modifier = Modifier,
    showBackNavigation: Boolean = false,
    titleTextAlign: TextAlign = TextAlign.Start
) {
    val paddingSmall = dimensionResource(R.dimen.padding_xsmall)
    val paddingMedium = dimensionResource(R.dimen.padding_large)
    val paddingLarge = dimensionResource(R.dimen.padding_xlarge)
    val focusManager = LocalFocusManager.current
    // Shared by the text field and the custom row, which requests focus through it.
    val focusRequester = remember { FocusRequester() }

    // Handle exit screen action
    val onBack = {
        focusManager.clearFocus()
        onExitScreenClick()
    }

    // Handle the physical 'Back' button press
    BackHandler { onBack.invoke() }


    Column(
        modifier = modifier,
    ) {
        // Both bar variants go through onBack, so focus is cleared before leaving, as with the
        // system back.
        if (showBackNavigation) {
            TopNavigationBar(onBackClick = onBack)
        } else {
            TopNavigationBar(onCloseClick = onBack)
        }


        Text(
            text = stringResource(R.string.room_name_picker_title),
            textAlign = titleTextAlign,
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = paddingMedium,
                    top = paddingSmall,
                    end = paddingMedium
                )
                .align(Alignment.CenterHorizontally),
            style = PuraTheme.typography.headerSmall,
        )

        // Read here because stringResource is composable and cannot be called inside the semantics
        // block.
        val contentDescription = stringResource(R.string.cd_room_name_field)

        val semanticsModifier = Modifier
            .padding(
                start = paddingMedium,
                top = dimensionResource(R.dimen.padding_20),
                end = paddingMedium,
                bottom = dimensionResource(R.dimen.padding_small_plus)
            )
            .semantics {
            this.contentDescription = contentDescription
        }

        RoomNamePickerTextField(
            roomName = selectedRoomName,
            modifier = semanticsModifier.focusRequester(focusRequester),
            onTextChanged = { newName ->
                // Allow entered of custom room name, but check if it matches a predefined name.
                // If so, then the user is choosing the known name.
                // Otherwise, a new room name is created from the typed text.
                val name = availableRoomNameData
                    .find {
                        // Predefined entries of CUSTOM_TYPE are skipped, so typing the custom
                        // option's label never selects it; any other case-insensitive match, e.g.
                        // "kitchen" against "Kitchen", reports that predefined entry instead of a
                        // new RoomName.
                        it.type != RoomName.CUSTOM_NAME_TYPE
                            && it.name.equals(newName, ignoreCase = true)
                    }
                onRoomNameChanged(name ?: RoomName(newName))
            }

        )

        // Room Name List with fading overlay to indicate scrollable content
        val listState: LazyListState = rememberLazyListState()

        // derivedStateOf lets this recompose only when the result flips between 0f and 0.05f, not
        // on every scroll offset change.
        val topShadowAlpha by remember {
            derivedStateOf {
                // Either a later first item or a partly scrolled first item counts as away from
                // the top.
                if (listState.firstVisibleItemIndex > 0 || listState.firstVisibleItemScrollOffset > 0) {
                    0.05f // Show shadow if we're not at the top
                } else {
                    0f // Hide shadow if we're at the top
                }
            }
        }
        val bottomScale by remember {
            derivedStateOf {
                // Stays 0.96f while more content lies below the visible items.
                if (listState.canScrollForward) {
                    0.96f // Show shadow if we're not at the bottom
                } else {
                    1f // Hide shadow if we're at the bottom
                }
            }
        }
        LazyColumn(
            modifier = Modifier
                .scrollEdgeShadows(topShadowAlpha, bottomScale)
                .weight(1f),
            state = listState,
            contentPadding = PaddingValues(
                vertical = paddingSmall
            ),
            verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.padding_20))
        ){
            // Selection is matched by type alone, so a row is highlighted whenever the current
            // name shares its type, whatever the text.
            itemsIndexed(availableRoomNameData) { _, roomName ->
                val isSelectedItem = selectedRoomName?.type == roomName.type

                RoomNamePickerListItem(
                    roomName = roomName,
                    isSelected = isSelectedItem,
                    onClick = { selectedDiffuserRoomNameData ->
                        focusManager.clearFocus()
                        onRoomNameChanged(selectedDiffuserRoomNameData)
                    },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = paddingMedium)
                )
            }

            // Custom room name option at the end of the list
            item {
                // This row stands for any typed name: it shows as selected whenever the current
                // name has CUSTOM_TYPE, and a tap clears the name and moves focus to the text
                // field for typing.
                val customRoomName = RoomName(EmojiString(stringResource(R.string.global_v4_room_type_custom)))

                RoomNamePickerListItem(
                    roomName = customRoomName,
                    isSelected = selectedRoomName?.type == RoomName.CUSTOM_NAME_TYPE,
                    onClick = {
                        onRoomNameChanged(RoomName(EmojiString("")))
                        focusRequester.requestFocus()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = paddingMedium)
                )
            }
        }

        val modifierSaveButton = Modifier
            .fillMaxWidth()
            .padding(
                top = dimensionResource(R.dimen.padding_small),
                bottom = paddingLarge,
            )

        // Save needs a name that is not blank; whitespace only keeps it disabled.
        FilledButton(
            onClick = {
                focusManager.clearFocus()
                onSaveClick()
            },
            modifier = modifierSaveButton,
            enabled = selectedRoomName != null && selectedRoomName.name.value.isNotBlank(),
        ) {
            Text(
                text = stringResource(R.string.input_text_save_button_text),
            )
        }
    }
}


/**
 * One radio-style row; onClick fires only when the row is not already selected.
 */
@Composable
fun RoomNamePickerListItem(
    roomName: RoomName,
    isSelected: Boolean,
    onClick: (RoomName) -> Unit,
    modifier: Modifier = Modifier
) {
    val paddingSmall = dimensionResource(R.dimen.padding_small)
    val paddingNormal = dimensionResource(R.dimen.padding_normal)

    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier
            .selectable(
                selected = isSelected,
                onClick = {
                    if (!isSelected) {
                        // A tap on an already selected row does nothing, so tapping the custom row
                        // while it is selected keeps the typed text instead of resetting it to
                        // empty.
                        onClick(roomName)
                    }
                },
                role = Role.RadioButton
            )
    ) {
        // Radio button icon
        Icon(
            painter = painterResource(
                if (isSelected) R.drawable.ic_toggle_selected else R.drawable.ic_toggle_unselected
            ),
            contentDescription = "",
        )

        // Room name text
        Text(
            text = roomName.name.value,
            modifier = Modifier.padding(
                start = paddingNormal,
                top = paddingSmall,
                bottom = paddingSmall
            ),
            style = PuraTheme.typography.bodyLarge,
        )
    }
}

/**
 * Single-line name field capped at 25 that reports trimmed text through onTextChanged and shows
 * how many characters remain.
 */
@Composable
fun RoomNamePickerTextField(
    roomName: RoomName?,
    onTextChanged: (EmojiString) -> Unit,
    modifier: Modifier = Modifier
) {
    val paddingSmall = dimensionResource(R.dimen.padding_small_plus)

    val max = 25
    // Counts down from 25 by the EmojiString length, e.g. 10 entered gives 15 remaining.
    val remaining = max - (roomName?.name?.length ?: 0)
    val inputText: EmojiString = if (roomName == null) "".toEmojiString() else roomName.name

    // The remaining-count text appears only for 1 to 25; an empty or missing name shows none.
    val supportingText = when (roomName?.name?.length ?: 0) {
        in 1..max ->  pluralStringResource(R.plurals.input_text_remaining_characters, remaining, remaining)
        else -> ""
    }
    TextInput(
        inputText.value,
        { newValue ->
            val trimmed = newValue.trimStart().toEmojiString()
            // An edit that is still over 25 after trimming leading whitespace is dropped, not cut,
            // so pasting 30 characters leaves the field as it was; "  Den" comes through as "Den".
            if (trimmed.length <= max) {
                onTextChanged(trimmed)
            }
        },
        modifier = modifier,
        textStyle = PuraTheme.typography.bodyLarge,
        label = {
            Text(
                text = stringResource(R.string.room_name_picker_text_field_label),
                modifier = Modifier.padding(bottom = paddingSmall),
            )
        },
        singleLine = true,
        hint = supportingText,
        keyboardOptions = KeyboardOptions(
            imeAction = ImeAction.Done
        ),
        showCounter = false
    )
}

/**
 * Edge shadows of the scrolling list: a top shade at topShadowAlpha, and a bottom one while
 * bottomScale is below 1 (more content below).
 */
private fun Modifier.scrollEdgeShadows(topShadowAlpha: Float, bottomScale: Float) = drawWithContent {
    drawContent()
    val height = 8.dp.toPx()
    drawRect(Brush.verticalGradient(listOf(Color.Black.copy(alpha = topShadowAlpha), Color.Transparent), endY = height), size = Size(size.width, height))
    if (bottomScale < 1f) {
        drawRect(
            Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 1f - bottomScale)), startY = size.height - height, endY = size.height),
            topLeft = Offset(0f, size.height - height),
            size = Size(size.width, height)
        )
    }
}
