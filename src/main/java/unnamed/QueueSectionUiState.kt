package unnamed

import com.daldevio.subscriptions.orderitem.QueueToggleStatus

/** The queue section of the manage-order-item sheet (subscriptions only). */
data class QueueSectionUiState(
    val queueSettings: QueueSettingsUiState = QueueSettingsUiState(),
    val queueToggleStatus: QueueToggleStatus = QueueToggleStatus()
)
