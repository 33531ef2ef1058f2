/*
 * Draws a circular expand/collapse toggle with its label centred on top, with the icon, tint and
 * clickability chosen from an ExpansionState. The button holds no state of its own: the caller
 * passes the current state and must change it in onClick. A preview shows all three states.
 */
package com.quanovia.quanovia.ui.compose.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quanovia.quanovia.R
import com.quanovia.quanovia.ui.compose.themes.WelrevikTheme
import com.quanovia.quanovia.ui.state.ExpansionState

/**
 * Default colors are read from WelrevikTheme at call time, so the button follows the theme in effect
 * where it is composed.
 */
@Composable
fun ExpansionButton(
    text: String = "",
    state: ExpansionState = ExpansionState.Collapsed,
    disabledColor: Color = WelrevikTheme.colors.secondary,
    collapsedColor: Color = WelrevikTheme.colors.onPrimary,
    expandedColor: Color = WelrevikTheme.colors.primary,
    onClick: () -> Unit = {},
) {
    // The single colour chosen here tints both the icon and the label, so they always match for a
    // given state.
    val color = when(state) {
        ExpansionState.Disabled -> disabledColor
        ExpansionState.Collapsed -> collapsedColor
        ExpansionState.Expanded -> expandedColor
    }

    // Disabled and Collapsed share the expand drawable, so those two states differ only by colour
    // and clickability; only Expanded shows the collapse drawable.
    val buttonImageResId: Int = when(state) {
        ExpansionState.Disabled -> R.drawable.circle_expand_button
        ExpansionState.Collapsed -> R.drawable.circle_expand_button
        ExpansionState.Expanded -> R.drawable.circle_collapse_button
    }

    // Disabled passes enabled = false, so taps are ignored. Every other state forwards the tap to
    // onClick.
    val disabledModifier: Modifier = when(state) {
        ExpansionState.Disabled -> Modifier.clickable(enabled = false, onClick = {})
        else -> Modifier.clickable(onClick = { onClick() })
    }

    // Box draws its children in order, so the Text is drawn over the Image and both are centred on
    // each other.
    Box(
        contentAlignment = Alignment.Center
    ) {
        // Only the Image gets the click modifier, so the tap area is the icon's bounds.
        Image(
            imageVector = ImageVector.vectorResource(buttonImageResId),
            contentDescription = text,
            modifier = disabledModifier,
            colorFilter = ColorFilter.tint(color))
        Text(
            text = text,
            color = color,
            fontWeight = FontWeight.Bold
        )
    }
}

@Preview
@Composable
private fun PreviewExpansionButtonComposable() {
    // The preview stacks one button per state, 20 dp apart, to compare them side by side.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier.padding(20.dp)
    ) {
        ExpansionButton("Button", ExpansionState.Disabled)
        Spacer(modifier = Modifier.height(20.dp))
        ExpansionButton("Button", ExpansionState.Collapsed)
        Spacer(modifier = Modifier.height(20.dp))
        ExpansionButton("Button", ExpansionState.Expanded)
    }
}
