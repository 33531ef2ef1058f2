package com.ixtaren.pilgrim

/**
 * How much the SDK logs, from everything to errors only. Ordered: a configured level lets through
 * the entries at its own level and the ones after it.
 */
enum class LogLevel {
    ALL,
    DEBUG,
    INFO,
    WARN,
    ERROR
}
