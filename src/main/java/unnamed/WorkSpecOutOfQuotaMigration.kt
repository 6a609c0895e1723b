package unnamed

/**
 * Adds the `out_of_quota_policy` column to `workspec` (schema version 11 to 12).
 */
object WorkSpecOutOfQuotaMigration : SchemaMigration(11, 12) {
    override fun migrate(db: SqlDatabase) {
        // A NOT NULL column needs the default so existing rows get 0.
        db.execSQL("ALTER TABLE workspec ADD COLUMN `out_of_quota_policy` INTEGER NOT NULL DEFAULT 0")
    }
}
