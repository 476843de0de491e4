/*
 * Builds an in-memory items table with three rows, selects some with a Where predicate, then
 * updates those rows with a SetClause and prints them before and after. Each clause gives SQL with
 * ? placeholders plus binders, and the SET's placeholders come first in the UPDATE.
 */
package com.poc.plugin.runtime.example

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import com.poc.plugin.runtime.*

enum class Status { ACTIVE, PAUSED, SOLD }

val Qty = LongColumn("qty")
val Sold = LongColumn("sold")
val Price = DoubleColumn("price")
val Data = ByteArrayColumn("data")
val StatusColumn = StringColumn("status")

/** Runs [sql], bound by [bind], and prints each row it gives. */
fun SQLiteConnection.printRows(title: String, sql: String, bind: (SQLiteStatement) -> Unit = {}) {
    println(title)
    prepare(sql).use { stmt ->
        bind(stmt)
        while (stmt.step()) {
            println("  " + (0 until stmt.getColumnCount()).joinToString(" | ") { i ->
                if (stmt.isNull(i)) "NULL" else stmt.getText(i)
            })
        }
    }
}

/**
 * Bind indices 1 to 5 follow the column list. Status is stored by its enum name, which is the form
 * the StringColumn predicates compare against.
 */
fun SQLiteConnection.insert(name: String, qty: Long, price: Double, data: ByteArray, status: Status) =
    prepare("INSERT INTO items (name, qty, price, data, status) VALUES (?,?,?,?,?)").use {
        it.bindText(1, name)
        it.bindLong(2, qty)
        it.bindDouble(3, price)
        it.bindBlob(4, data)
        it.bindText(5, status.name)
        it.step()
    }

fun main() {
    BundledSQLiteDriver().open(":memory:").use { db ->
        db.prepare(
            "CREATE TABLE items (id INTEGER PRIMARY KEY, name TEXT, qty INTEGER, sold INTEGER, " +
                "price REAL, data BLOB, status TEXT)"
        ).use { it.step() }
        db.insert("apple", 3L, 1.25, byteArrayOf(1, 2), Status.ACTIVE)
        db.insert("pear", 7L, 4.5, byteArrayOf(3), Status.PAUSED)
        db.insert("plum", 12L, 2.75, byteArrayOf(4, 5, 6), Status.ACTIVE)
        // quote(data) turns each blob into a printable literal, such as X'0102' for apple.
        val all = "SELECT name, qty, sold, price, quote(data), status FROM items"

        // The rows are apple (qty 3, ACTIVE), pear (qty 7, price 4.5, PAUSED) and plum (qty 12,
        // ACTIVE). The or matches all three, and the negated PAUSED test then drops pear, leaving
        // apple and plum.
        val where = (Qty.`in`(listOf(3L, 12L)) or Price.between(4.0..5.0)) and !StatusColumn.eq(Status.PAUSED)
        db.printRows("Selected where ${where.sql}:", "$all WHERE ${where.sql}", where.bindingFunction())

        db.printRows("Before the update:", all)
        // On apple and plum this sets status to SOLD, raises price by 0.5 (1.25 becomes 1.75),
        // copies qty into sold and clears data.
        val set = (StatusColumn set Status.SOLD) + Price.increment(0.5) + (Sold setToColumn Qty) + Data.setNull()
        val setSql = set.assignments.joinToString(", ") { it.sql }
        db.prepare("UPDATE items SET $setSql WHERE ${where.sql}").use { stmt ->
            set.bindingFunction()(stmt)
            // The WHERE's placeholders follow the SET's, so its binders start after them.
            val setPlaceholders = set.assignments.sumOf { it.placeholderCount }
            where.binders.forEachIndexed { i, b -> b(stmt, setPlaceholders + i + 1) }
            stmt.step()
        }
        db.printRows("After UPDATE items SET $setSql:", all)
    }
}
