/*
 * Three display states for an expandable element, including a disabled one.
 */
package com.quanovia.quanovia.ui.state

enum class ExpansionState {
    Disabled, Collapsed, Expanded
}
