/*
 * Composable entry that builds a PermissionState for one permission; the default result callback
 * does nothing.
 */
package unnamed

import androidx.compose.runtime.Composable

@Composable
@ExperimentalPermissionsApi
fun rememberPermissionState(
    permission: String,
    onPermissionResult: (Boolean) -> Unit = {}
): PermissionState = PermissionStateBuilder.build(permission, onPermissionResult)
