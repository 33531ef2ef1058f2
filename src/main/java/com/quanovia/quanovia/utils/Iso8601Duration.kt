package com.quanovia.quanovia.utils

/**
 * A subscription period of ISO 8601 (P1W, P3M, ...): its number and its unit.
 */
sealed class Iso8601Duration(val value: Int)

class Day(value: Int) : Iso8601Duration(value)
class Week(value: Int) : Iso8601Duration(value)
class Month(value: Int) : Iso8601Duration(value)
class Year(value: Int) : Iso8601Duration(value)
