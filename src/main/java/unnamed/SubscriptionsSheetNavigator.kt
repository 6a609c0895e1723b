package unnamed

/** Opens a subscription sheet in the main screen's sheet. */
class SubscriptionsSheetNavigator(val open: (SubscriptionsBottomSheetType) -> Unit)
