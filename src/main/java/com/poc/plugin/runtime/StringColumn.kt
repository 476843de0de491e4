/*
 * Text column type that receives the String and enum set overloads.
 */
package com.poc.plugin.runtime

class StringColumn(name: String) : ColumnRef(name)
