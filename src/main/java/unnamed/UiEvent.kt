package unnamed

/** A result the subscriptions flows report to the tab through the coordinator (CoordinatorViewModel). */
sealed interface UiEvent {
    data object CancelSubscription : UiEvent
    data object SettingsChanged : UiEvent
    data object SubscribeNow : UiEvent
    data object CompletedWithBack : UiEvent
    data object CompletedWithSuccess : UiEvent
    data object CompletedWithNeedsSupport : UiEvent
}
