/*
 * A migration producer that ignores its Context and always returns an empty list.
 */
package unnamed

import android.content.Context

object EmptyMigrations : (Context) -> List<Nothing> {
    override fun invoke(it: Context) = emptyList<Nothing>()
}
