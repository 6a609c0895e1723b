/*
 * Adapts an Android SQLiteStatement to SupportStatement, forwarding update/delete and insert
 * execution directly to it.
 */
package unnamed

import android.database.sqlite.SQLiteStatement

class SqliteStatementWrapper(val statement: SQLiteStatement) : SqliteProgramWrapper(statement), SupportStatement {

    override fun executeUpdateDelete(): Int = statement.executeUpdateDelete()
    override fun executeInsert(): Long = statement.executeInsert()
}
