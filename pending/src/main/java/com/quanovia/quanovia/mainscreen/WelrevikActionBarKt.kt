/*
 * Wraps a lambda as a BackButtonClickListener so callers can pass a plain block.
 */
@file:JvmName("WelrevikActionBarKt")

package com.quanovia.quanovia.mainscreen

inline fun OnBackButtonClick(crossinline listener: () -> Unit): WelrevikActionBar.BackButtonClickListener {
  return object : WelrevikActionBar.BackButtonClickListener {
    override fun onBackButtonClick() {
      listener()
     }
  }
}
