/*
 * Registers an activity result contract with the ActivityResultRegistry taken from the composition
 * and returns a remembered jfa built from the holder and the latest contract. The registration key
 * is a random UUID kept by saveable state across recreation. The callback reads onResult through
 * updated state, so a new lambda on recomposition is used without registering again.
 */
package unnamed

import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import java.util.UUID

@Composable
fun <I : Any, O : Any?> rememberActivityLauncher(
    contract: ActivityResultContract<I, O>,
    onResult: (input: O) -> Unit
): jfa<I, O> {
    val contractState: State<ActivityResultContract<I, O>> =
        androidx.compose.runtime.rememberUpdatedState(contract)
    val onResultState : State<(input: O) -> Unit> =
        androidx.compose.runtime.rememberUpdatedState(onResult)
    // Use saveable state so that the key for activity result will survive the recreation of
    // the composable.
    val resultKey: String = androidx.compose.runtime.saveable.rememberSaveable { UUID.randomUUID().toString() }

    // checkNotNull throws IllegalStateException with this message when no owner is in scope.
    val activityResultRegistry: ActivityResultRegistry =
        checkNotNull(LocalActivityResultRegistryOwner.current?.activityResultRegistry) {
            "No ActivityResultRegistryOwner was provided via LocalActivityResultRegistryOwner"
        }

    // Holder for the registered launcher that the returned launcher delegates to.
    val holder: l8<I, O> =
        androidx.compose.runtime.remember { l8() }

    val launcher: jfa<I, O> =
        androidx.compose.runtime.remember {
            jfa(holder, contractState)
        }

    // The effect runs again when the registry, key or contract changes, and the old onDispose runs
    // first, so holder.c is called before holder.b gets the new registration.
    androidx.compose.runtime.DisposableEffect(activityResultRegistry, resultKey, contract) {
        holder.b(
            activityResultRegistry.register(resultKey, contract) { result: O ->
                onResultState.value.invoke(result)
            }
        )

        onDispose { holder.c() }
    }

    return launcher
}
