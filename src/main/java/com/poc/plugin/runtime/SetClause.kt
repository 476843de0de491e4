package com.poc.plugin.runtime

/**
 * The entries of an UPDATE's SET list, in the order their SQL is joined and their values bound.
 */
public class SetClause(
    public val assignments: List<Assignment>,
)
