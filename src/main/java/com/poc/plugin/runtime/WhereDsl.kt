/*
 * Builds SQL WHERE clauses as Where values, each pairing a SQL fragment that contains `?`
 * placeholders with a list of binder lambdas, one per placeholder in textual order. The column
 * extension functions create single conditions. Each wraps the column name in backticks and
 * captures its value in a binder. The and, or and not functions nest existing clauses in
 * parentheses and join their binder lists left to right. Because every function keeps binders in
 * the same order as their placeholders appear in the text, bindingFunction can bind them to a
 * prepared statement by position alone. Nothing touches a statement until the function that
 * bindingFunction returns is invoked.
 */
package com.poc.plugin.runtime

import androidx.sqlite.SQLiteStatement

/**
 * Parentheses keep each side's precedence intact, and the left binders come first to match
 * placeholder order. For a = `x` = ? [b1] and b = `y` IN (?,?) [b2,b3], the result is (`x` = ?)
 * AND (`y` IN (?,?)), bound as b1→1, b2→2, b3→3.
 */
infix fun Where.and(other: Where): Where =
    Where("($sql) AND (${other.sql})", binders + other.binders)

infix fun Where.or(other: Where): Where =
    Where("($sql) OR (${other.sql})", binders + other.binders)

/**
 * Negation adds no placeholders, so the binder list is reused unchanged.
 */
operator fun Where.not(): Where =
    Where("NOT ($sql)", binders)

// Binds every binder in order, using 1-based parameter indices.
internal fun Where.bindingFunction(): (SQLiteStatement) -> Unit = { stmt ->
    binders.forEachIndexed { i, b -> b(stmt, i + 1) }
}

// ── any column ───────────────────────────────────────────────────────────────

fun ColumnRef.isNull(): Where = Where("`$name` IS NULL", emptyList())

fun ColumnRef.isNotNull(): Where = Where("`$name` IS NOT NULL", emptyList())

// ── StringColumn ─────────────────────────────────────────────────────────────

fun StringColumn.eq(value: String): Where =
    Where("`$name` = ?", listOf { stmt, idx -> stmt.bindText(idx, value) })

fun StringColumn.neq(value: String): Where =
    Where("`$name` != ?", listOf { stmt, idx -> stmt.bindText(idx, value) })

fun StringColumn.like(value: String): Where =
    Where("`$name` LIKE ?", listOf { stmt, idx -> stmt.bindText(idx, value) })

/**
 * Emits one placeholder and one binder per element, in iteration order, so three values give IN
 * (?,?,?). An empty collection produces IN () with no binders.
 */
fun StringColumn.`in`(values: Collection<String>): Where {
    val placeholders = values.joinToString(",") { "?" }
    val binders = values.map { v -> { stmt: SQLiteStatement, idx: Int -> stmt.bindText(idx, v) } }
    return Where("`$name` IN ($placeholders)", binders)
}

// ── StringColumn (enum by name) ──────────────────────────────────────────────

inline fun <reified E : Enum<E>> StringColumn.eq(value: E): Where =
    eq(value.name)

/**
 * Enum values are compared by their name, so these only match a column that stores enum names
 * rather than ordinals.
 */
inline fun <reified E : Enum<E>> StringColumn.neq(value: E): Where =
    neq(value.name)

/**
 * The JvmName is needed because this overload and the String one both take a Collection parameter
 * that erases to the same JVM signature, so without it they would clash.
 */
@JvmName("inEnumValues")
inline fun <reified E : Enum<E>> StringColumn.`in`(values: Collection<E>): Where =
    `in`(values.map { it.name })

// ── LongColumn ───────────────────────────────────────────────────────────────

fun LongColumn.eq(value: Long): Where =
    Where("`$name` = ?", listOf { stmt, idx -> stmt.bindLong(idx, value) })

fun LongColumn.neq(value: Long): Where =
    Where("`$name` != ?", listOf { stmt, idx -> stmt.bindLong(idx, value) })

fun LongColumn.gt(value: Long): Where =
    Where("`$name` > ?", listOf { stmt, idx -> stmt.bindLong(idx, value) })

fun LongColumn.gte(value: Long): Where =
    Where("`$name` >= ?", listOf { stmt, idx -> stmt.bindLong(idx, value) })

fun LongColumn.lt(value: Long): Where =
    Where("`$name` < ?", listOf { stmt, idx -> stmt.bindLong(idx, value) })

fun LongColumn.lte(value: Long): Where =
    Where("`$name` <= ?", listOf { stmt, idx -> stmt.bindLong(idx, value) })

/**
 * Both bounds are inclusive, with start bound to the first placeholder and endInclusive to the
 * second. A range such as 10L..5L yields BETWEEN 10 AND 5, which matches no row.
 */
fun LongColumn.between(range: ClosedRange<Long>): Where =
    Where("`$name` BETWEEN ? AND ?", listOf(
        { stmt: SQLiteStatement, idx: Int -> stmt.bindLong(idx, range.start) },
        { stmt: SQLiteStatement, idx: Int -> stmt.bindLong(idx, range.endInclusive) }
    ))

fun LongColumn.`in`(values: Collection<Long>): Where {
    val placeholders = values.joinToString(",") { "?" }
    val binders = values.map { v -> { stmt: SQLiteStatement, idx: Int -> stmt.bindLong(idx, v) } }
    return Where("`$name` IN ($placeholders)", binders)
}

// ── IntColumn (bound as long) ────────────────────────────────────────────────

fun IntColumn.eq(value: Int): Where =
    Where("`$name` = ?", listOf { stmt, idx -> stmt.bindLong(idx, value.toLong()) })

/**
 * Int, Short and Byte conditions widen the value with toLong and bind it through bindLong. Only
 * the Kotlin parameter type differs from the LongColumn versions.
 */
fun IntColumn.neq(value: Int): Where =
    Where("`$name` != ?", listOf { stmt, idx -> stmt.bindLong(idx, value.toLong()) })

fun IntColumn.gt(value: Int): Where =
    Where("`$name` > ?", listOf { stmt, idx -> stmt.bindLong(idx, value.toLong()) })

fun IntColumn.gte(value: Int): Where =
    Where("`$name` >= ?", listOf { stmt, idx -> stmt.bindLong(idx, value.toLong()) })

fun IntColumn.lt(value: Int): Where =
    Where("`$name` < ?", listOf { stmt, idx -> stmt.bindLong(idx, value.toLong()) })

fun IntColumn.lte(value: Int): Where =
    Where("`$name` <= ?", listOf { stmt, idx -> stmt.bindLong(idx, value.toLong()) })

/**
 * The first and last of the IntRange are widened to Long. An empty range such as 5..1 binds 5 and
 * 1 and therefore matches nothing.
 */
fun IntColumn.between(range: IntRange): Where =
    Where("`$name` BETWEEN ? AND ?", listOf(
        { stmt: SQLiteStatement, idx: Int -> stmt.bindLong(idx, range.first.toLong()) },
        { stmt: SQLiteStatement, idx: Int -> stmt.bindLong(idx, range.last.toLong()) }
    ))

fun IntColumn.`in`(values: Collection<Int>): Where {
    val placeholders = values.joinToString(",") { "?" }
    val binders = values.map { v -> { stmt: SQLiteStatement, idx: Int -> stmt.bindLong(idx, v.toLong()) } }
    return Where("`$name` IN ($placeholders)", binders)
}

// ── ShortColumn (bound as long) ──────────────────────────────────────────────

fun ShortColumn.eq(value: Short): Where =
    Where("`$name` = ?", listOf { stmt, idx -> stmt.bindLong(idx, value.toLong()) })

fun ShortColumn.gt(value: Short): Where =
    Where("`$name` > ?", listOf { stmt, idx -> stmt.bindLong(idx, value.toLong()) })

fun ShortColumn.lt(value: Short): Where =
    Where("`$name` < ?", listOf { stmt, idx -> stmt.bindLong(idx, value.toLong()) })

// ── ByteColumn (bound as long) ───────────────────────────────────────────────

fun ByteColumn.eq(value: Byte): Where =
    Where("`$name` = ?", listOf { stmt, idx -> stmt.bindLong(idx, value.toLong()) })

// ── DoubleColumn ─────────────────────────────────────────────────────────────

fun DoubleColumn.eq(value: Double): Where =
    Where("`$name` = ?", listOf { stmt, idx -> stmt.bindDouble(idx, value) })

fun DoubleColumn.neq(value: Double): Where =
    Where("`$name` != ?", listOf { stmt, idx -> stmt.bindDouble(idx, value) })

fun DoubleColumn.gt(value: Double): Where =
    Where("`$name` > ?", listOf { stmt, idx -> stmt.bindDouble(idx, value) })

fun DoubleColumn.gte(value: Double): Where =
    Where("`$name` >= ?", listOf { stmt, idx -> stmt.bindDouble(idx, value) })

fun DoubleColumn.lt(value: Double): Where =
    Where("`$name` < ?", listOf { stmt, idx -> stmt.bindDouble(idx, value) })

fun DoubleColumn.lte(value: Double): Where =
    Where("`$name` <= ?", listOf { stmt, idx -> stmt.bindDouble(idx, value) })

fun DoubleColumn.between(range: ClosedRange<Double>): Where =
    Where("`$name` BETWEEN ? AND ?", listOf(
        { stmt: SQLiteStatement, idx: Int -> stmt.bindDouble(idx, range.start) },
        { stmt: SQLiteStatement, idx: Int -> stmt.bindDouble(idx, range.endInclusive) }
    ))

// ── FloatColumn ──────────────────────────────────────────────────────────────

fun FloatColumn.eq(value: Float): Where =
    Where("`$name` = ?", listOf { stmt, idx -> stmt.bindFloat(idx, value) })

fun FloatColumn.gt(value: Float): Where =
    Where("`$name` > ?", listOf { stmt, idx -> stmt.bindFloat(idx, value) })

fun FloatColumn.lt(value: Float): Where =
    Where("`$name` < ?", listOf { stmt, idx -> stmt.bindFloat(idx, value) })

fun BooleanColumn.eq(value: Boolean): Where =
    Where("`$name` = ?", listOf { stmt, idx -> stmt.bindBoolean(idx, value) })

/**
 * The array is captured by reference and read only when the binding function runs. Any change to
 * its contents before then changes the bound blob.
 */
fun ByteArrayColumn.eq(value: ByteArray): Where =
    Where("`$name` = ?", listOf { stmt, idx -> stmt.bindBlob(idx, value) })
