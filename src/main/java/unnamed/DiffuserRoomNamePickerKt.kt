package unnamed

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import com.daldevio.datasources.entity.diffuser.DiffuserNameData as DiffuserName

/**
 * Screen for picking a room name from the available room names.
 */
@Composable
fun DiffuserRoomNamePickerScreen(
    availableRoomNames: List<DiffuserName>,
    selectedRoomName: DiffuserName?,
    onSaveClick: (DiffuserName) -> Unit,
    onClose: () -> Unit
) {
    // Keyed on selectedRoomName, so a new value from the caller replaces the local selection;
    // otherwise the selection is saved and restored with the screen state.
    val selectedRoomState = rememberSaveable(selectedRoomName) { createRoomState(selectedRoomName) }
    RoomNamePicker(
        availableRoomNames,
        getSelectedRoom(selectedRoomState),
        {
            onRoomSelected(selectedRoomState, it)
        },
        {
            // Save always closes the picker, even when nothing is selected.
            onSaveClicked(onSaveClick, onClose, selectedRoomState)
        },
        {
            onCloseClicked(onClose, selectedRoomName, selectedRoomState)
        },
        Modifier.fillMaxWidth().fillMaxHeight(0.95f)
    )
}

/**
 * Create a state variable for holding on to the selected room name of a [DiffuserName] instance.
 */
private fun createRoomState(roomName: DiffuserName?)
        = androidx.compose.runtime.mutableStateOf(roomName)

/**
 * Get the selected DiffuserName instance from a state variable holding the value.
 */
private fun getSelectedRoom(selectedRoomState: androidx.compose.runtime.MutableState<DiffuserName?>)
        = selectedRoomState.value

/**
 * Set the selected DiffuserName instance in a state variable.
 */
private fun setSelectedRoom(
    selectedRoomState: androidx.compose.runtime.MutableState<DiffuserName?>,
    roomName: DiffuserName?
) {
    selectedRoomState.value = roomName
}

/**
 * Called when a room is picked; stores it as the current selection.
 */
private fun onRoomSelected(
    selectedRoomState: androidx.compose.runtime.MutableState<DiffuserName?>,
    roomName: DiffuserName
) {
    setSelectedRoom(selectedRoomState, roomName)
}

/**
 * Passes the selected DiffuserName instance, if any, to the onSaveClick listener and then
 * closes the picker.
 */
private fun onSaveClicked(
    onSaveClick: (DiffuserName) -> Unit,
    onClose: () -> Unit,
    selectedRoomState: androidx.compose.runtime.MutableState<DiffuserName?>
) {
    val roomName = getSelectedRoom(selectedRoomState)

    // With no selection, onSaveClick is skipped and the picker only closes.
    if (roomName != null)
        onSaveClick(roomName)

    onClose()
}

/**
 * Close the picker without passing the selected DiffuserName to onSaveClick and restore the
 * initial selection.
 */
private fun onCloseClicked(
    onClose: () -> Unit,
    roomName: DiffuserName?,
    selectedRoomState: androidx.compose.runtime.MutableState<DiffuserName?>
) {
    onClose()
    // Resetting to the caller's value drops any unsaved pick, so the picker shows the original
    // room if it stays composed.
    setSelectedRoom(selectedRoomState, roomName)
}
