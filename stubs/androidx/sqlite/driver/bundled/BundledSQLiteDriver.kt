// Stand-in for androidx.sqlite:sqlite-bundled-jvm's driver, which no registry here serves: a small
// working replacement under the same name that hands each call on to the org.xerial:sqlite-jdbc
// driver. It serves the example and the tests only; members that they never call throw.
package androidx.sqlite.driver.bundled

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteDriver
import androidx.sqlite.SQLiteStatement
import java.sql.Connection
import java.sql.DriverManager
import java.sql.PreparedStatement
import java.sql.ResultSet
import java.sql.Types

class BundledSQLiteDriver : SQLiteDriver {
    override fun open(fileName: String): SQLiteConnection =
        JdbcConnection(DriverManager.getConnection("jdbc:sqlite:$fileName"))
}

private class JdbcConnection(private val connection: Connection) : SQLiteConnection {
    override fun prepare(sql: String): SQLiteStatement = JdbcStatement(connection.prepareStatement(sql))

    override fun close() = connection.close()
}

/** SQLite's parameter indices count from 1, as JDBC's do; its result columns count from 0. */
private class JdbcStatement(private val statement: PreparedStatement) : SQLiteStatement {
    private var rows: ResultSet? = null
    private var executed = false

    override fun bindBlob(index: Int, value: ByteArray) = statement.setBytes(index, value)
    override fun bindDouble(index: Int, value: Double) = statement.setDouble(index, value)
    override fun bindLong(index: Int, value: Long) = statement.setLong(index, value)
    override fun bindText(index: Int, value: String) = statement.setString(index, value)
    override fun bindNull(index: Int) = statement.setNull(index, Types.NULL)

    /** The first call runs the statement; a query then gives true while it has a row. */
    override fun step(): Boolean {
        if (!executed) {
            executed = true
            if (statement.execute()) rows = statement.resultSet
        }
        return rows?.next() ?: false
    }

    private fun row(): ResultSet = rows ?: error("step() has given no row")

    override fun getBlob(index: Int): ByteArray = row().getBytes(index + 1)
    override fun getDouble(index: Int): Double = row().getDouble(index + 1)
    override fun getLong(index: Int): Long = row().getLong(index + 1)
    override fun getText(index: Int): String = row().getString(index + 1)
    override fun isNull(index: Int): Boolean = row().getObject(index + 1) == null
    /**
     * getColumnCount here needs a row from step(), unlike SQLite, which counts columns once the
     * statement is prepared. The next four members throw, whereas the androidx driver returns
     * names and types and resets or clears the statement.
     */
    override fun getColumnCount(): Int = row().metaData.columnCount
    override fun getColumnName(index: Int): String = throw UnsupportedOperationException()
    override fun getColumnType(index: Int): Int = throw UnsupportedOperationException()
    override fun reset() = throw UnsupportedOperationException()
    override fun clearBindings() = throw UnsupportedOperationException()

    override fun close() = statement.close()
}
