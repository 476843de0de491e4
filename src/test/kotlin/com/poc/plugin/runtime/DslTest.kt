/*
 * Checks the column DSL against a real in-memory SQLite table. Each test builds Where predicates
 * or SetClauses, puts their sql into a statement, binds it through bindingFunction, and then
 * compares either the matching ids or each cell as quote() renders it. The table holds three
 * filled rows with ids 1 to 3 and a fourth row that is all NULL, so every predicate also faces
 * NULL.
 */
package com.poc.plugin.runtime

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

enum class Color { RED, GREEN, BLUE }

class DslTest {
    /**
     * Each field's name matches a column of table t, because that name is what gets written into
     * the SQL.
     */
    private val s = StringColumn("s")
    private val l = LongColumn("l")
    private val i = IntColumn("i")
    private val sh = ShortColumn("sh")
    private val bt = ByteColumn("bt")
    private val d = DoubleColumn("d")
    private val f = FloatColumn("f")
    private val flag = BooleanColumn("flag")
    private val bl = ByteArrayColumn("bl")

    /**
     * JUnit Jupiter creates a new instance for each test by default, so every test starts from the
     * same four rows, and close() ends that connection afterwards.
     */
    private val db: SQLiteConnection = BundledSQLiteDriver().open(":memory:").apply {
        prepare("CREATE TABLE t (id INTEGER PRIMARY KEY, s TEXT, l INTEGER, i INTEGER, sh INTEGER, bt INTEGER, " +
            "d REAL, f REAL, flag INTEGER, bl BLOB)").use { it.step() }
        // Each row lists its values in the INSERT's column order. Every value must be a String,
        // Long, Double or ByteArray, because other types match no branch and stay unbound, so ints
        // and the flag are written as Long (1 or 0).
        listOf(
            listOf("RED", 10L, 1L, 100L, 1L, 1.5, 0.5, 1L, byteArrayOf(1)),
            listOf("GREEN", 20L, 2L, 200L, 2L, 2.5, 1.5, 0L, byteArrayOf(2)),
            listOf("BLUE", 30L, 3L, 300L, 3L, 3.5, 2.5, 1L, byteArrayOf(3)),
        ).forEach { row ->
            prepare("INSERT INTO t (s, l, i, sh, bt, d, f, flag, bl) VALUES (?,?,?,?,?,?,?,?,?)").use { st ->
                row.forEachIndexed { k, v ->
                    when (v) {
                        is String -> st.bindText(k + 1, v)
                        is Long -> st.bindLong(k + 1, v)
                        is Double -> st.bindDouble(k + 1, v)
                        is ByteArray -> st.bindBlob(k + 1, v)
                    }
                }
                st.step()
            }
        }
        prepare("INSERT INTO t DEFAULT VALUES").use { it.step() } // row 4: all NULL
    }

    @AfterEach
    fun close() = db.close()

    /**
     * ORDER BY id makes the list comparable with exact expectations. generateSequence stops at the
     * first null, which is when step() reports no more rows.
     */
    private fun ids(where: Where): List<Long> =
        db.prepare("SELECT id FROM t WHERE ${where.sql} ORDER BY id").use { st ->
            where.bindingFunction()(st)
            generateSequence { if (st.step()) st.getLong(0) else null }.toList()
        }

    /** Row [id]'s [column] as SQLite's quote() writes it. */
    private fun cell(column: String, id: Long): String =
        db.prepare("SELECT quote($column) FROM t WHERE id = ?").use { st ->
            st.bindLong(1, id)
            // This assumes the id exists. Otherwise no row is given and reading the text fails.
            st.step()
            st.getText(0)
        }

    /**
     * The WHERE's id placeholder follows all of the SET's placeholders, so with two bound entries
     * the id goes to index 3.
     */
    private fun update(set: SetClause, id: Long) =
        db.prepare("UPDATE t SET ${set.assignments.joinToString(", ") { it.sql }} WHERE id = ?").use { st ->
            set.bindingFunction()(st)
            st.bindLong(set.assignments.sumOf { it.placeholderCount } + 1, id)
            st.step()
        }

    /**
     * The predicate's sql serves as the failure message, so a failing case names itself.
     */
    private fun assertIds(expected: Map<Where, List<Long>>) =
        expected.forEach { (where, ids) -> assertEquals(ids, ids(where), where.sql) }

    /**
     * Row 4 never appears, not even for neq, because comparing NULL with a value is never true in
     * SQL. For example, l.neq(20L) gives 1 and 3.
     */
    @Test
    fun `comparisons on each column type, neq leaving out NULL`() = assertIds(mapOf(
        s.eq("GREEN") to listOf(2L), s.neq("GREEN") to listOf(1L, 3L),
        l.eq(20L) to listOf(2L), l.neq(20L) to listOf(1L, 3L), l.gt(20L) to listOf(3L),
        l.gte(20L) to listOf(2L, 3L), l.lt(20L) to listOf(1L), l.lte(20L) to listOf(1L, 2L),
        i.eq(2) to listOf(2L), i.neq(2) to listOf(1L, 3L), i.gt(2) to listOf(3L),
        i.gte(2) to listOf(2L, 3L), i.lt(2) to listOf(1L), i.lte(2) to listOf(1L, 2L),
        sh.eq(200.toShort()) to listOf(2L), sh.gt(200.toShort()) to listOf(3L), sh.lt(200.toShort()) to listOf(1L),
        bt.eq(2.toByte()) to listOf(2L),
        d.eq(2.5) to listOf(2L), d.neq(2.5) to listOf(1L, 3L), d.gt(2.5) to listOf(3L),
        d.gte(2.5) to listOf(2L, 3L), d.lt(2.5) to listOf(1L), d.lte(2.5) to listOf(1L, 2L),
        f.eq(1.5f) to listOf(2L), f.gt(1.5f) to listOf(3L), f.lt(1.5f) to listOf(1L),
        flag.eq(true) to listOf(1L, 3L), bl.eq(byteArrayOf(2)) to listOf(2L),
    ))

    /**
     * A reversed range such as 30L..10L and an empty in-list both match nothing, while like
     * matches RED and GREEN but not BLUE.
     */
    @Test
    fun `ranges, lists, patterns and nulls`() = assertIds(mapOf(
        l.between(10L..20L) to listOf(1L, 2L), l.between(30L..10L) to emptyList(),
        i.between(2..3) to listOf(2L, 3L), d.between(2.0..4.0) to listOf(2L, 3L),
        s.`in`(listOf("RED", "BLUE")) to listOf(1L, 3L), l.`in`(listOf(20L, 30L)) to listOf(2L, 3L),
        i.`in`(listOf(1)) to listOf(1L), s.`in`(emptyList<String>()) to emptyList(),
        s.like("%RE%") to listOf(1L, 2L), s.isNull() to listOf(4L), s.isNotNull() to listOf(1L, 2L, 3L),
    ))

    @Test
    fun `enums match by their names`() = assertIds(mapOf(
        s.eq(Color.GREEN) to listOf(2L), s.neq(Color.GREEN) to listOf(1L, 3L),
        s.`in`(listOf(Color.RED, Color.BLUE)) to listOf(1L, 3L),
    ))

    /**
     * Kotlin gives these infix calls equal precedence and applies them left to right. RED or l>25,
     * and then i>1, drops row 1 (i is 1) and leaves only 3, so the SQL must keep that grouping.
     * Under the negation, row 4's NULLs stay not true and are excluded.
     */
    @Test
    fun `and, or and not keep grouping and placeholder order`() = assertIds(mapOf(
        (l.eq(30L) and s.eq("BLUE")) to listOf(3L),
        (s.eq("RED") or l.gt(25L) and i.gt(1)) to listOf(3L),
        (s.eq("RED") or (l.gt(25L) and i.gt(1))) to listOf(1L, 3L),
        !(l.lt(20L) or s.eq("BLUE")) to listOf(2L),
    ))

    @Test
    fun `set writes each column type and NULL`() {
        // Writing into row 4, the all-NULL row, means every checked value comes from set.
        // Color.BLUE lands as 'BLUE', true as 1 and the blob as X'09'.
        update((s set Color.BLUE) + (l set 7L) + (i set 8) + (sh set 9.toShort()) + (bt set 10.toByte()) +
            (d set 1.25) + (f set 0.25f) + (flag set true) + (bl set byteArrayOf(9)), 4L)
        update((s set "x") + l.setNull(), 1L)
        assertEquals(listOf("'BLUE'", "7", "8", "9", "10", "1.25", "0.25", "1", "X'09'"),
            listOf("s", "l", "i", "sh", "bt", "d", "f", "flag", "bl").map { cell(it, 4L) })
        assertEquals(listOf("'x'", "NULL"), listOf(cell("s", 1L), cell("l", 1L)))
    }

    @Test
    fun `arithmetic on current values, integer division truncating and by zero giving NULL`() {
        // On row 1: l 10+5=15, i 1-3=-2, d 1.5*2=3.0, f 0.5/2=0.25.
        update(l.increment(5L) + i.decrement(3) + d.multiply(2.0) + f.divide(2f), 1L)
        // On row 3: l 30/4 truncates to 7, i 3*5=15, d 3.5+0.5=4.0, f 2.5-0.5=2.0.
        update(l.divide(4L) + i.multiply(5) + d.increment(0.5) + f.decrement(0.5f), 3L)
        // SQLite gives NULL for division by zero, so row 2's l becomes NULL.
        update(l.divide(0L), 2L)
        assertEquals(listOf("15", "-2", "3.0", "0.25"), listOf("l", "i", "d", "f").map { cell(it, 1L) })
        assertEquals(listOf("7", "15", "4.0", "2.0"), listOf("l", "i", "d", "f").map { cell(it, 3L) })
        assertEquals("NULL", cell("l", 2L))
    }

    @Test
    fun `setToColumn between bound entries, bound past a leading placeholder`() {
        // bt = ? takes index 1, so the set binds from 2: l at 2 and d next. d's expected 9.5 holds
        // only if copying sh (200 in row 2) into i uses no index.
        val set = (l set 5L) + (i setToColumn IntColumn("sh")) + (d set 9.5)
        db.prepare("UPDATE t SET bt = ?, ${set.assignments.joinToString(", ") { it.sql }} WHERE id = 2").use { st ->
            st.bindLong(1, 42L)
            set.bindingFunction(startingAt = 2)(st)
            st.step()
        }
        assertEquals(listOf("42", "5", "200", "9.5"), listOf("bt", "l", "i", "d").map { cell(it, 2L) })
    }
}
