/*
 * Carries an internal logger plus a datastore folder-name format pattern.
 */
package unnamed

import com.datadog.android.api.InternalLogger

class DatastoreConfig(@JvmField val internalLogger: InternalLogger) {

    companion object {
        const val DATASTORE_FOLDER_NAME = "datastore_v%s"
    }

}
