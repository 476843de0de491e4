package com.poc.plugin.runtime

/**
 * A Boolean column, stored by SQLite as the integer 1 or 0.
 */
class BooleanColumn(name: String) : ColumnRef(name)
