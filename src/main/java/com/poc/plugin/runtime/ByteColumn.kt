package com.poc.plugin.runtime

/**
 * A Byte column whose setter widens values to Long before binding.
 */
class ByteColumn(name: String) : ColumnRef(name)
