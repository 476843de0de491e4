package com.poc.plugin.runtime

/**
 * A Float column bound through the statement's bindFloat.
 */
class FloatColumn(name: String) : ColumnRef(name)
