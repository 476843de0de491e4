/*
 * Builds the SET part of an SQL UPDATE as a SetClause. Each setter or arithmetic helper returns a
 * clause holding one Assignment, which pairs a SQL fragment with a binder for its ? placeholders.
 * Clauses are joined with plus. bindingFunction then walks the assignments in list order and hands
 * each binder the next free parameter index, so the order of the SQL fragments and the order of
 * binding must stay the same.
 */
package com.poc.plugin.runtime

import androidx.sqlite.SQLiteStatement

// ── Plus operator — combine two SetClauses ──────────────────────────────────
operator fun SetClause.plus(other: SetClause): SetClause =
    SetClause(assignments + other.assignments)

// ── Convert a SetClause to a binding lambda ─────────────────────────────────

/**
 * Returns a lambda that binds the assigned values into a SQLiteStatement
 * starting at the given parameter index (default 1).
 */
fun SetClause.bindingFunction(startingAt: Int = 1): (SQLiteStatement) -> Unit = { stmt ->
    var pos = startingAt
    assignments.forEach { assignment ->
        if (assignment.placeholderCount > 0) {
            // Skipped for column-to-column assignments, whose count is 0 and whose binder does
            // nothing.
            assignment.binder(stmt, pos)
        }
        // Advancing by the count keeps indices in step with the joined SQL. For a Long column set
        // to 5 plus qty.increment(2), starting at 1, 5 is bound at index 1 and 2 at index 2, and
        // pos ends at 3.
        pos += assignment.placeholderCount
    }
}

// ── Setters ─────────────────────────────────────────────────────────────────
// Each setter returns a SetClause containing one entry.

fun ColumnRef.setNull(): SetClause {
    // Declared on ColumnRef, so it works for every column type and binds SQL NULL at its index.
    return SetClause(listOf(
        Assignment("`$name` = ?") { stmt, idx -> stmt.bindNull(idx) }
    ))
}

/**
 * The column name is quoted with backticks and written into the SQL text, while the value reaches
 * the database only through the placeholder.
 */
infix fun StringColumn.set(value: String): SetClause {
    return SetClause(listOf(
        Assignment("`$name` = ?") { stmt, idx -> stmt.bindText(idx, value) }
    ))
}

infix fun <E : Enum<E>> StringColumn.set(value: E): SetClause {
    // Stores the constant's name, not its ordinal, so renaming an enum constant changes the text
    // that is written.
    return this.set(value.name)
}

infix fun LongColumn.set(value: Long): SetClause {
    return SetClause(listOf(
        Assignment("`$name` = ?") { stmt, idx -> stmt.bindLong(idx, value) }
    ))
}

/**
 * Int, Short and Byte values are widened with toLong, which keeps value and sign, and are bound
 * through bindLong.
 */
infix fun IntColumn.set(value: Int): SetClause {
    return SetClause(listOf(
        Assignment("`$name` = ?") { stmt, idx -> stmt.bindLong(idx, value.toLong()) }
    ))
}

infix fun ShortColumn.set(value: Short): SetClause {
    return SetClause(listOf(
        Assignment("`$name` = ?") { stmt, idx -> stmt.bindLong(idx, value.toLong()) }
    ))
}

infix fun ByteColumn.set(value: Byte): SetClause {
    return SetClause(listOf(
        Assignment("`$name` = ?") { stmt, idx -> stmt.bindLong(idx, value.toLong()) }
    ))
}

infix fun DoubleColumn.set(value: Double): SetClause {
    return SetClause(listOf(
        Assignment("`$name` = ?") { stmt, idx -> stmt.bindDouble(idx, value) }
    ))
}

infix fun FloatColumn.set(value: Float): SetClause {
    return SetClause(listOf(
        Assignment("`$name` = ?") { stmt, idx -> stmt.bindFloat(idx, value) }
    ))
}

infix fun BooleanColumn.set(value: Boolean): SetClause {
    return SetClause(listOf(
        Assignment("`$name` = ?") { stmt, idx -> stmt.bindBoolean(idx, value) }
    ))
}

infix fun ByteArrayColumn.set(value: ByteArray): SetClause {
    return SetClause(listOf(
        Assignment("`$name` = ?") { stmt, idx -> stmt.bindBlob(idx, value) }
    ))
}

// ── Arithmetic operations ───────────────────────────────────────────────────
// These produce SQL like `price` = `price` + ? and bind the delta value.
// They return SetClause so they can be combined with plus.

fun LongColumn.increment(delta: Long): SetClause {
    // The column appears on both sides, so SQLite computes the new value from the row's current
    // value. A NULL column stays NULL, since NULL + n is NULL in SQL.
    return SetClause(listOf(
        Assignment("`$name` = `$name` + ?") { stmt, idx -> stmt.bindLong(idx, delta) }
    ))
}

fun IntColumn.increment(delta: Int): SetClause {
    return SetClause(listOf(
        Assignment("`$name` = `$name` + ?") { stmt, idx -> stmt.bindLong(idx, delta.toLong()) }
    ))
}

fun DoubleColumn.increment(delta: Double): SetClause {
    return SetClause(listOf(
        Assignment("`$name` = `$name` + ?") { stmt, idx -> stmt.bindDouble(idx, delta) }
    ))
}

fun FloatColumn.increment(delta: Float): SetClause {
    return SetClause(listOf(
        Assignment("`$name` = `$name` + ?") { stmt, idx -> stmt.bindFloat(idx, delta) }
    ))
}

fun LongColumn.decrement(delta: Long): SetClause {
    // Reuses increment with the delta negated, so decrement(3) produces `col` = `col` + ? with -3
    // bound.
    return increment(-delta)
}

fun IntColumn.decrement(delta: Int): SetClause {
    return increment(-delta)
}

fun DoubleColumn.decrement(delta: Double): SetClause {
    return increment(-delta)
}

fun FloatColumn.decrement(delta: Float): SetClause {
    return increment(-delta)
}

fun LongColumn.multiply(factor: Long): SetClause {
    return SetClause(listOf(
        Assignment("`$name` = `$name` * ?") { stmt, idx -> stmt.bindLong(idx, factor) }
    ))
}

fun IntColumn.multiply(factor: Int): SetClause {
    return SetClause(listOf(
        Assignment("`$name` = `$name` * ?") { stmt, idx -> stmt.bindLong(idx, factor.toLong()) }
    ))
}

fun DoubleColumn.multiply(factor: Double): SetClause {
    return SetClause(listOf(
        Assignment("`$name` = `$name` * ?") { stmt, idx -> stmt.bindDouble(idx, factor) }
    ))
}

fun FloatColumn.multiply(factor: Float): SetClause {
    return SetClause(listOf(
        Assignment("`$name` = `$name` * ?") { stmt, idx -> stmt.bindFloat(idx, factor) }
    ))
}

/**
 * With both operands integers, SQLite truncates the result, so 7 / 2 stores 3. A divisor of 0
 * yields NULL instead of raising an error.
 */
fun LongColumn.divide(divisor: Long): SetClause {
    return SetClause(listOf(
        Assignment("`$name` = `$name` / ?") { stmt, idx -> stmt.bindLong(idx, divisor) }
    ))
}

fun IntColumn.divide(divisor: Int): SetClause {
    return SetClause(listOf(
        Assignment("`$name` = `$name` / ?") { stmt, idx -> stmt.bindLong(idx, divisor.toLong()) }
    ))
}

/**
 * Double division keeps the fraction, so 7.0 / 2.0 stores 3.5.
 */
fun DoubleColumn.divide(divisor: Double): SetClause {
    return SetClause(listOf(
        Assignment("`$name` = `$name` / ?") { stmt, idx -> stmt.bindDouble(idx, divisor) }
    ))
}

fun FloatColumn.divide(divisor: Float): SetClause {
    return SetClause(listOf(
        Assignment("`$name` = `$name` / ?") { stmt, idx -> stmt.bindFloat(idx, divisor) }
    ))
}

// ── Set column to another column ────────────────────────────────────────────

infix fun StringColumn.setToColumn(other: StringColumn): SetClause {
    // Passes a placeholder count of 0 with a no-op binder, so the copy uses no bind index. The
    // source column is read from the same row.
    return SetClause(listOf(
        Assignment("`$name` = `${other.name}`", 0) { _, _ -> }
    ))
}

infix fun LongColumn.setToColumn(other: LongColumn): SetClause {
    return SetClause(listOf(
        Assignment("`$name` = `${other.name}`", 0) { _, _ -> }
    ))
}

infix fun IntColumn.setToColumn(other: IntColumn): SetClause {
    return SetClause(listOf(
        Assignment("`$name` = `${other.name}`", 0) { _, _ -> }
    ))
}

infix fun DoubleColumn.setToColumn(other: DoubleColumn): SetClause {
    return SetClause(listOf(
        Assignment("`$name` = `${other.name}`", 0) { _, _ -> }
    ))
}

infix fun FloatColumn.setToColumn(other: FloatColumn): SetClause {
    return SetClause(listOf(
        Assignment("`$name` = `${other.name}`", 0) { _, _ -> }
    ))
}

/**
 * Each overload accepts only a source column of the same column class as the target.
 */
infix fun BooleanColumn.setToColumn(other: BooleanColumn): SetClause {
    return SetClause(listOf(
        Assignment("`$name` = `${other.name}`", 0) { _, _ -> }
    ))
}
