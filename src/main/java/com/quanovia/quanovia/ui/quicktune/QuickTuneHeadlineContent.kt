/*
 * Draws the headline component with the text fixed at construction, in a form usable as BoxScope
 * content.
 */
package com.quanovia.quanovia.ui.quicktune

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

import com.quanovia.quanovia.ui.compose.components.WelrevikHeadline

class QuickTuneHeadlineContent(private val headlineText: String) {
    @Composable
    operator fun invoke(scope: BoxScope){
        WelrevikHeadline(text = headlineText)
    }
}
