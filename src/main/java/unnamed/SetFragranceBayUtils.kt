package unnamed

import com.daldevio.base.entities.DiffuserBayType

/**
 * While connecting, the selected bay shows no label. Once connected, it shows the state's
 * bayLabel. Other bays and states keep the given label.
 */
fun DiffuserBayType.resolveBayLabel(
    setFragranceV4ScreenUIState: DeviceState,
    selectedBayType: DiffuserBayType,
    label: String?
): String? {
    return when (setFragranceV4ScreenUIState) {
        is DeviceState.Connecting -> {
            if (selectedBayType == this) null else label
        }

        is DeviceState.Busy -> label

        is DeviceState.Connected -> {
            if (selectedBayType == this) setFragranceV4ScreenUIState.bayLabel else label
        }

        else -> label
    }
}

fun DiffuserBayType.getBayHeightDp(
    setFragranceV4ScreenUIState: DeviceState,
    selectedBayType: DiffuserBayType
): Float {
    // The selected bay, while connecting or connected, is 86 high by 2 wide. Otherwise it is 2
    // high by 86 wide.
    return if ((setFragranceV4ScreenUIState is DeviceState.Connecting ||
                setFragranceV4ScreenUIState is DeviceState.Connected) && selectedBayType == this
    ) {
        86f
    } else {
        2f
    }
}

fun DiffuserBayType.getBayWidthDp(
    setFragranceV4ScreenUIState: DeviceState,
    selectedBayType: DiffuserBayType
): Float {
    return if ((setFragranceV4ScreenUIState is DeviceState.Connecting ||
                setFragranceV4ScreenUIState is DeviceState.Connected) && selectedBayType == this
    ) {
        2f
    } else {
        86f
    }
}
