package unnamed

import androidx.work.Logger

/**
 * Holds the WorkManager database name and the suffixes of its extra files.
 */
abstract class WorkDbPathHelper private constructor() {
    companion object {
        /**
         * Base file name. The suffixes below are appended to it to form the names of its extra
         * files.
         */
        const val WORK_DATABASE_NAME = "androidx.work.workdb"
        private val TAG: String = Logger.tagWithPrefix("WrkDbPathHelper")

        // Suffixes of the extra files SQLite keeps beside the database file.
        val suffixes: Array<String> = arrayOf("-journal", "-shm", "-wal")

        /**
         * Exposes the private tag, which is built with the logger's prefix.
         */
        val tag: String
            get() = TAG
    }
}
