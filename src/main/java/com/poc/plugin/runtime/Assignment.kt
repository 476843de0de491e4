package com.poc.plugin.runtime

import androidx.sqlite.SQLiteStatement

/**
 * One entry of a SET list: an SQL fragment with [placeholderCount] `?` placeholders and the
 * binder that fills them, starting at the index it is given.
 */
public class Assignment(
    public val sql: String,
    public val placeholderCount: Int = 1,
    public val binder: (SQLiteStatement, Int) -> Unit,
)
