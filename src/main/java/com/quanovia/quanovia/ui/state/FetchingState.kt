/*
 * Five outcomes of a data fetch: ongoing, completed, empty, timed out or failed.
 */
package com.quanovia.quanovia.ui.state

enum class FetchingState {
    Ongoing, Completed, NoData, TimedOut, Failed,
}
