/*
 * Builds a read-only Context property delegate, a DataStoreSingletonDelegate, from a name plus an
 * optional serializer, a migration producer that defaults to none, and a coroutine scope.
 */
package unnamed

import android.content.Context
import kotlin.properties.ReadOnlyProperty
import kotlinx.coroutines.CoroutineScope

fun dataStore(
    name: String,
    serializer: svd? = null,
    produceMigrations: (Context) -> List<Any?> = EmptyMigrations,
    scope: CoroutineScope = CoroutineScope(u56.b().plus(gig.b()))
): ReadOnlyProperty<Context, Any?> = DataStoreSingletonDelegate(
    name = name,
    serializer = serializer,
    produceMigrations = produceMigrations,
    scope = scope
)
