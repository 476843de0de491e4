package com.poc.plugin.runtime

/**
 * A real column bound as Double.
 */
class DoubleColumn(name: String) : ColumnRef(name)
