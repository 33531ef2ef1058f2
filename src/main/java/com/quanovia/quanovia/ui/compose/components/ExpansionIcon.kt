/*
 * Draws a circular arrow icon whose tint, direction and tap handling all follow one
 * ExpansionState. The state picks a colour parameter, then a drawable, then a clickable modifier,
 * and all three feed the same Image. Disabled and Collapsed share the down arrow and differ only
 * by colour. A preview stacks all three states.
 */
package com.quanovia.quanovia.ui.compose.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quanovia.quanovia.R
import com.quanovia.quanovia.ui.compose.themes.WelrevikTheme
import com.quanovia.quanovia.ui.state.ExpansionState

@Composable
fun ExpansionIcon(
    state: ExpansionState = ExpansionState.Collapsed,
    disabledColor: Color = WelrevikTheme.colors.secondary,
    collapsedColor: Color = WelrevikTheme.colors.primary,
    expandedColor: Color = WelrevikTheme.colors.primary,
    contentDescription: String = "arrow_icon",
    onClick: () -> Unit = {},
){
    // Each state maps to its own colour parameter, but by default Collapsed and Expanded both use
    // the theme primary, so only Disabled looks different.
    val tintColor = when (state) {
        ExpansionState.Disabled -> disabledColor
        ExpansionState.Collapsed -> collapsedColor
        ExpansionState.Expanded -> expandedColor
    }
    // Expanded is the only state that shows the up arrow.
    val iconResId = when (state) {
        ExpansionState.Disabled, ExpansionState.Collapsed -> R.drawable.circle_arrow_down
        ExpansionState.Expanded -> R.drawable.circle_arrow_up
    }

    // The remembered interaction source is not passed to the clickable modifier.
    val imageModifier = remember { MutableInteractionSource() }
        .let {
            // Disabled still gets a clickable modifier, but with enabled = false and an empty
            // handler, so taps are ignored and onClick is never called.
            if (state == ExpansionState.Disabled) {
                Modifier.clickable(enabled = false) {}
            } else {
                Modifier.clickable { onClick() }
            }
        }

    // ColorFilter.tint recolours the vector with tintColor.
    Image(
        imageVector = ImageVector.vectorResource(iconResId), 
        contentDescription = contentDescription,
        modifier = imageModifier,
        colorFilter = ColorFilter.tint(tintColor),
    )
}

@Preview
@Composable
private fun PreviewExpansionIconComposable() {
    // Each icon gets only a state, so the theme colours and the empty onClick defaults apply.
    Column(modifier = Modifier.padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        ExpansionIcon(ExpansionState.Disabled)
        Spacer(modifier = Modifier.height(20.dp))
        ExpansionIcon(ExpansionState.Collapsed)
        Spacer(modifier = Modifier.height(20.dp))
        ExpansionIcon(ExpansionState.Expanded)
    }
}
