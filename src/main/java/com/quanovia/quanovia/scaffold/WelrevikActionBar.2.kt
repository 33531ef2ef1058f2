package com.quanovia.quanovia.scaffold

/**
 * Wraps a Kotlin lambda as a BackButtonClickListener so callers can pass a closure.
 */
fun OnBackButtonClick(listener: () -> Unit): WelrevikActionBar.BackButtonClickListener {
    return object : WelrevikActionBar.BackButtonClickListener {
        override fun onBackButtonClick() {
            listener()
        }
    }
}
