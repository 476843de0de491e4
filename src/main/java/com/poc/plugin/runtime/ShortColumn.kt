/*
 * Column type for Short values, selecting the Short set overload.
 */
package com.poc.plugin.runtime

class ShortColumn(name: String) : ColumnRef(name)
