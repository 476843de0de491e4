package com.poc.plugin.runtime

/**
 * A blob column bound as ByteArray.
 */
class ByteArrayColumn(name: String) : ColumnRef(name)
