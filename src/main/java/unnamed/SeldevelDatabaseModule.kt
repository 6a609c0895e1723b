package unnamed

import android.content.Context
import com.seldevel.data.local.room.SeldevelDatabase

object SeldevelDatabaseModule : ModuleDefinition {
  override fun ModuleScope.install() {
    val factory = SeldevelServiceFactory(this)

    scope.define(SeldevelLocalSource::class, FactoryDefinition(factory))
  }

  /**
   * Internal so SeldevelServiceFactory can build the database from a resolved Context and
   * DatabaseProvider.
   */
  internal fun buildDatabase(context: Context, provider: DatabaseProvider): SeldevelDatabase =
    DatabaseFactory(context, provider).build()
}
