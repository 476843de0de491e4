package com.poc.plugin.runtime

import androidx.sqlite.SQLiteStatement

/**
 * Predicate carrying both an SQL fragment (with `?` placeholders) and a list of
 * binders that fill those placeholders in order.
 */
public class Where(
    public val sql: String,
    public val binders: List<(SQLiteStatement, Int) -> Unit>,
)
