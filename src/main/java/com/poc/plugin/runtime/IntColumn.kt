package com.poc.plugin.runtime

/**
 * An Int column whose values widen to Long before binding.
 */
class IntColumn(name: String) : ColumnRef(name)
