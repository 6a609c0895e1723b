/*
 * Builds a SeldevelLocalSource when invoked: it resolves a Context and a DatabaseProvider from the
 * module scope, has SeldevelDatabaseModule build the database, and wraps it in
 * RoomSeldevelLocalSource.
 */
package unnamed

import android.content.Context
import com.seldevel.data.local.room.SeldevelDatabase
import kotlin.jvm.functions.Function1

internal class SeldevelServiceFactory(
  private val moduleScope: ModuleScope,
) : Function1<Parameters, SeldevelLocalSource> {
  /**
   * The incoming parameters go unused; each lookup below passes its own empty Parameters.
   */
  override operator fun invoke(it: Parameters): SeldevelLocalSource {
    val context = moduleScope.scope.resolve(Context::class, Parameters()) as Context
    val provider = moduleScope.scope.resolve(DatabaseProvider::class, Parameters()) as DatabaseProvider
    val database: SeldevelDatabase = SeldevelDatabaseModule.buildDatabase(context = context, provider = provider)

    return RoomSeldevelLocalSource(database)
  }
}
