package com.poc.plugin.runtime

/**
 * An integer column bound as Long.
 */
class LongColumn(name: String) : ColumnRef(name)
