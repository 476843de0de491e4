package com.poc.plugin.runtime

/**
 * A column referenced by name; its subclasses fix the type that predicates and setters bind.
 */
open class ColumnRef(val name: String)
