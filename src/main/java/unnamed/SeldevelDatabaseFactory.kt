/*
 * Builds the app's Room database, deriving the file name from the config's database suffix so each
 * suffix value gets its own file.
 */
package unnamed

import android.content.Context
import androidx.room.Room
import com.seldevel.data.local.room.SeldevelDatabase

internal class SeldevelDatabaseFactory(private val context: Context, private val config: AppConfig) {

    /**
     * Each call builds a fresh Room instance; the file is named seldevel-<suffix>.db.
     */
    fun createDatabase(): SeldevelDatabase =
        Room.databaseBuilder(
            context,
            SeldevelDatabase::class.java,
            "seldevel-${config.databaseSuffix()}.db"
        ).build()
}
