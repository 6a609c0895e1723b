/*
 * Wraps an SQL string with optional positional arguments and applies them to a SqlStatement on
 * demand. bindTo passes the stored array to the companion's bindAll, which walks it and hands each
 * value to bindArg. bindArg then picks the statement's null, blob, double, long or string setter
 * from the value's runtime type.
 */
package unnamed

public class BindableQuery(
  sql: String,
  public val bindArgs: Array<Any?>?,
) : SqlQuery {
  final override val sql: String = sql

  public constructor(query: String) : this(query, null)

  final override fun bindTo(statement: SqlStatement) {
    Binder.bindAll(statement, bindArgs)
  }

  companion object Binder {
    fun bindAll(statement: SqlStatement, args: Array<Any?>?) {
      // A null array binds nothing, and an empty array does the same because the loop body never
      // runs.
      return if (args == null) {
        return
      } else {
        // Statement positions start at 1, so array element 0 binds to position 1 and element 2 to
        // position 3.
        args.forEachIndexed { index, arg ->
          bindArg(statement, index.inc(), arg)
        }
      }
    }

    fun bindArg(statement: SqlStatement, index: Int, value: Any?) {
      return if (value == null) {
        statement.bindNull(index)
      } else {
        if (value is ByteArray) statement.bindBlob(index, value) else {
          // Float is widened to Double, and Int, Short and Byte are widened to Long, so only the
          // double and long setters are needed for numbers.
          if (value is Float) statement.bindDouble(index, value.toDouble()) else {
            if (value is Double) statement.bindDouble(index, value) else {
              if (value is Long) statement.bindLong(index, value) else {
                if (value is Int) statement.bindLong(index, value.toLong()) else {
                  if (value is Short) statement.bindLong(index,
                  value.toLong()) else {
                    if (value is Byte) statement.bindLong(index, value.toLong()) else {
                      if (value is String) statement.bindString(index,
                      value) else {
                        // Booleans are stored as integers: true binds 1 and false binds 0.
                        if (value is Boolean) statement.bindLong(index,
                        1L.takeIf {
                          value
                        } ?: 0L) else {
                          // Any other type, such as Char or a List, fails here with the value and
                          // its position in the message.
                          throw IllegalArgumentException("Cannot bind ${value} at index ${index} Supported types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String")
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }
}
