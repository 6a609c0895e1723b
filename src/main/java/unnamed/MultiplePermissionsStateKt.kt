package unnamed

import androidx.compose.runtime.Composable

/**
 * Create and remember a [MultiplePermissionsState].
 *
 * @param permissions permissions to request.
 * @param onPermissionsChanged an optional Listener for permissions state changes.
 */
@Composable
fun rememberMultiplePermissionsState(
    permissions: List<String>,
    onPermissionsChanged: (Map<String, Boolean>) -> Unit = {}
): MultiplePermissionsState {
    // The default listener ignores changes, so callers need not pass one.
    return rememberMutableMultiplePermissionsState(
        permissions,
        onPermissionsChanged,
    )
}
