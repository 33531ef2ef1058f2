/*
 * Draws a Material button whose visible fill is a gradient painted by an inner Box, not by the
 * button's own colour. The button's background is transparent and its content padding removed, so
 * the Box's gradient fills the whole button shape. The enabled flag chooses between each normal
 * and disabled value of brush, shape, text colour and style.
 */
package com.quanovia.quanovia.ui.compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quanovia.quanovia.ui.compose.themes.WelrevikTheme

/**
 * Every parameter has an enabled and a disabled variant, and the enabled flag picks between them.
 * Default colours, type and shapes come from WelrevikTheme.
 */
@Composable
fun WelrevikGradientButton(
    modifier: Modifier = Modifier,
    text: String,
    enabled:Boolean = true,
    textColor:Color = WelrevikTheme.colors.onPrimary,
    disabledTextColor:Color = WelrevikTheme.colors.onSecondary,
    textStyle:TextStyle = WelrevikTheme.typography.button,
    disabledTextStyle : TextStyle = WelrevikTheme.typography.button,
    brush: Brush = Brush.verticalGradient(listOf(WelrevikTheme.colors.primaryVariant, WelrevikTheme.colors.primary)),
    disabledBrush: Brush = Brush.verticalGradient(listOf(WelrevikTheme.colors.secondaryVariant, WelrevikTheme.colors.secondary)),
    shape : Shape = with(WelrevikTheme) { shapes.button },
    disabledShape : Shape = with(WelrevikTheme) { shapes.button },
    onClick:()->Unit = {}
) {

    // When disabled, onClick becomes an empty lambda, so the caller's callback is dropped
    // regardless of Button's own enabled handling; transparent backgroundColor and empty
    // PaddingValues keep the Material surface from showing around the gradient.
    Button(
        onClick = if(enabled) onClick else { {} },
        enabled = enabled,
        shape = if(enabled) shape else disabledShape,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = Color.Transparent
        ),
        contentPadding = PaddingValues()
    ) {
        // Order matters: background is applied first, so the 16/8 dp padding sits inside the
        // gradient; defaultMinSize(120.dp) sets only a minimum width; the caller's modifier is
        // appended last and applies to this Box, not the Button.
        Box(
            modifier = Modifier
                .background(
                    if(enabled) brush else disabledBrush,
                    shape = if(enabled) shape else disabledShape
                )
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .defaultMinSize(120.dp)
                .then(modifier)
            ,
            contentAlignment = Alignment.Center
        ){
            Text(
                text = text,
                color = if(enabled) textColor else disabledTextColor,
                style = if(enabled) textStyle else disabledTextStyle
            )
        }
    }


}

@Preview
@Composable
private fun PreviewWelrevikGradientButton() {
    Column(
        modifier = Modifier.padding(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Shows the secondary-based disabled defaults for brush and text colour.
        WelrevikGradientButton(
            text = "Disabled",
            enabled = false
        )

        // Shows the primary-based enabled defaults.
        WelrevikGradientButton(
            text = "Enabled"
        )
    }
}
