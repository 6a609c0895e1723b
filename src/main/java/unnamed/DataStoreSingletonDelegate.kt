/*
 * Supplies one DataStore for each delegate instance as a read-only property on a Context, creating
 * it lazily with double-checked locking on the first read. The store is built from the serializer,
 * the migrations produced for the application context and the scope. Its file is named by name.
 */
package unnamed

import android.content.Context
import androidx.datastore.core.DataMigration
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

//create a data store singleton
internal class DataStoreSingletonDelegate<T>(
    private val name: String,
    private val serializer: Serializer<T>?,
    private val produceMigrations: (Context) -> List<DataMigration<T>>,
    private val scope: CoroutineScope
) :
    ReadOnlyProperty<Context, DataStore<T>> {
    /**
     * Volatile so the unlocked first read sees a store that another thread assigned under the
     * lock.
     */
    @Volatile
    private var INSTANCE: DataStore<T>? = null
    private val LOCK = Object()

    override fun getValue(thisRef: Context, property: KProperty<*>): DataStore<T> {
        return INSTANCE ?: synchronized(LOCK){
            // Checked again under the lock because another thread may have created the store while
            // this one waited.
            if (INSTANCE == null) {
                val applicationContext = thisRef.applicationContext
                INSTANCE = DataStoreFactory.create(
                    serializer,
                    produceMigrations(applicationContext),
                    scope
                ) {
                    DataStoreFileFactory.createFile(applicationContext, name)
                }
            }
            INSTANCE!!
        }
    }
}
