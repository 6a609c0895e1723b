package unnamed

/** Lets screens shown in the main screen's sheet open, swap or close that sheet. */
class BottomSheetNavigator(
    val onChangeBottomSheetType: (BottomSheetType) -> Unit,
    val onReplaceBottomSheetType: (BottomSheetType) -> Unit,
    val onCloseBottomSheet: () -> Unit,
)
