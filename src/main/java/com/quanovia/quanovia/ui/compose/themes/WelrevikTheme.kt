package com.quanovia.quanovia.ui.compose.themes

import android.util.TypedValue
import androidx.appcompat.R
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Shapes
import androidx.compose.material.Typography
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

private val Amber = Color(0xFFF2A541)
private val AmberDark = Color(0xFFD98A22)
private val Navy = Color(0xFF1E3A5F)
private val NavyDark = Color(0xFF12263F)

private val DarkPalette = darkColors(
    primary = Amber,
    primaryVariant = AmberDark,
    secondary = Color(0xFF8FA3BF),
    secondaryVariant = Color(0xFF5A6F8C),
    background = NavyDark,
    surface = Navy,
    onPrimary = Color.White,
    onSecondary = Color.White,
    onBackground = Color.White,
    onSurface = Color.White,
)

private val LightPalette = lightColors(
    primary = Amber,
    primaryVariant = AmberDark,
    secondary = Navy,
    secondaryVariant = NavyDark,
    background = Color.White,
    surface = Color.White,
    onPrimary = Color(0xFF1B1F24),
    onSecondary = Color.White,
    onBackground = Color(0xFF1B1F24),
    onSurface = Color(0xFF1B1F24),
)

/**
 * The app's Compose theme: Material colours, type and shapes, in the dark or the light variant.
 * The dark one is taken when the system is dark or the screen's own theme is (the player's).
 */
@Composable
fun WelrevikTheme(darkTheme: Boolean = isSystemInDarkTheme() || !isLightScreen(), content: @Composable () -> Unit) {
    MaterialTheme(
        colors = if (darkTheme) DarkPalette else LightPalette,
        shapes = Shapes(small = RoundedCornerShape(8.dp), medium = RoundedCornerShape(12.dp), large = RoundedCornerShape(16.dp)),
        content = content
    )
}

@Composable
private fun isLightScreen(): Boolean {
    val value = TypedValue()
    return !LocalContext.current.theme.resolveAttribute(R.attr.isLightTheme, value, true) || value.data != 0
}

/**
 * The values of the theme in effect, and the app's own colours and shapes derived from them.
 */
object WelrevikTheme {
    val colors: Colors
        @Composable @ReadOnlyComposable get() = MaterialTheme.colors

    val typography: Typography
        @Composable @ReadOnlyComposable get() = MaterialTheme.typography

    val shapes: Shapes
        @Composable @ReadOnlyComposable get() = MaterialTheme.shapes

    val numberBoxBackground: Color = Navy

    val Colors.sectionBoxBackgroundColor: Color get() = if (isLight) Color(0xFFF1F4F8) else surface
    val Colors.dividerColor: Color get() = onBackground.copy(alpha = 0.2f)
    val Colors.listTextColor: Color get() = onBackground
    val Colors.textBoxBackground: Color get() = if (isLight) Color(0xFFF1F4F8) else Color(0xFF2A4A73)
    val Colors.bottomSheetDividerBackgroundColor: Color get() = onSurface.copy(alpha = 0.3f)
    val Colors.bannerBackground: Color get() = primary.copy(alpha = 0.15f)

    val Shapes.sectionBox: Shape get() = large
    val Shapes.textBox: Shape get() = small
    val Shapes.button: Shape get() = RoundedCornerShape(24.dp)
    val Shapes.bottomSheet: Shape get() = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
}
