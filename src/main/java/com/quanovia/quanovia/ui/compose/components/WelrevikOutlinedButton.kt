package com.quanovia.quanovia.ui.compose.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quanovia.quanovia.ui.compose.themes.WelrevikTheme

/**
 * WelrevikOutlinedButton
 *
 * A transparent outlined style button for welrevik-app
 *
 * @param modifier: Optional modifier
 * @param text: Text to display
 * @param textStyle: Style of the text
 * @param shape: The shape of the button
 * @param enabled: Whether to enable the button or not
 * @param color: Optional color of the contents
 * @param onClick: Lambda to run on click
 */
@Composable
fun WelrevikOutlinedButton(
    modifier: Modifier = Modifier,
    text: String = "",
    textStyle: TextStyle = WelrevikTheme.typography.button,
    shape: Shape = with(WelrevikTheme) { shapes.button },
    enabled: Boolean = true,
    color: Color = if (enabled) WelrevikTheme.colors.primary else WelrevikTheme.colors.secondary,
    onClick: () -> Unit = { }
) {
    // When disabled, a no-op click handler is passed as well as enabled = false, so a click never
    // reaches the caller's onClick. The default minimum width of 150.dp comes first, so a caller's
    // own size modifiers after it can still change the size.
    OutlinedButton(
        onClick = if (!enabled) { { } } else onClick,
        modifier = Modifier.defaultMinSize(minWidth = 150.dp).then(modifier),
        enabled = enabled,
        shape = shape,
        border = BorderStroke(1.dp, color),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = Color.Transparent,
            contentColor = color
        ),
    ) {
        // The same color is used for the border, the content color and the text, so a disabled
        // button uses the secondary color for all three unless a color is passed in.
        Text(text = text, color = color, style = textStyle)
    }
}

@Preview
@Composable
private fun PreviewWelrevikOutlinedButton() {
    Column(
        modifier = Modifier.padding(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // One disabled and one enabled button are shown so both default colors appear side by
        // side.
        WelrevikOutlinedButton(text = "Disabled", enabled = false)
        WelrevikOutlinedButton(text = "Enabled")
    }
}
