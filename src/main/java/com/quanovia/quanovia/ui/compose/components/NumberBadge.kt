/*
 * Draws a square box of `size` dp filled with the background colour in the given shape, and
 * centres the number as text inside it. The text shrinks as it gets longer so it stays inside the
 * box.
 */
package com.quanovia.quanovia.ui.compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quanovia.quanovia.ui.compose.themes.WelrevikTheme

@Composable
fun NumberBadge(
    number: Int? = null,
    size: Int = 64,
    padLength: Int = 0,
    padChar: Char = '0',
    shape: Shape = CircleShape,
    textColor: Color = WelrevikTheme.colors.onPrimary,
    backgroundColor: Color = WelrevikTheme.colors.primary
) {
    Box(
        Modifier
            .size(size.dp)
            .background(backgroundColor, shape), contentAlignment = Alignment.Center
    ) {
        val text = when {
            // Null or negative numbers show no text. The empty string has length 0, so it falls to
            // the else font size.
            number == null || number < 0 ->  ""
            number < 0 -> "0".padStart(padLength, padChar)
            // padStart only fills up to padLength. So 7 with padLength 3 becomes "007", while 1234
            // is left unchanged.
            padLength > 0 -> number.toString().padStart(padLength, padChar)
            else -> number.toString()
        }
        // Shrink the font as the text gets longer so it fits inside the badge
        val fontSize = when (text.length) {
            // This is Double division, so the default size 64 gives about 42.7sp for one
            // character.
            1 -> (size / 1.5).sp
            // From here down the division is on Ints, so sizes 64 and 65 both give 32sp.
            2 -> (size / 2).sp
            3 -> (size / 2.5).sp
            4 -> (size / 3).sp
            5 -> (size / 4).sp
            6 -> (size / 5).sp
            7 -> (size / 6).sp
            else -> (size / 7).sp
        }
        Text(
            text,
            modifier = Modifier.align(Alignment.Center),
            color = textColor,
            fontSize = fontSize
        )
    }
}
