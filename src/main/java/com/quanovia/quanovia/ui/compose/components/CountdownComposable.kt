/*
 * Shows a countdown as one centered row of four labelled number badges for days, hours, minutes
 * and seconds, with an image divider between each pair. The four labels are read from FirebaseCfg
 * by key and remembered, so each lookup runs once while the composable stays in composition. Each
 * numeric value is nullable and is handed on unchanged to NumberBadge.
 */
package com.quanovia.quanovia.ui.compose.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quanovia.quanovia.R
import com.quanovia.quanovia.ui.compose.themes.WelrevikTheme
import com.quanovia.quanovia.utils.FirebaseCfg

@Composable
fun CountdownComposable(modifier: Modifier = Modifier,
                        days: Int? = null,
                        hours: Int? = null,
                        minutes: Int? = null,
                        seconds: Int? = null) {

    // With no remember keys, a label that changes in FirebaseCfg later is not shown until this
    // composable leaves composition and re-enters it.
    val daysText = remember { FirebaseCfg.getString("asset_referral_days") }
    val hoursText = remember { FirebaseCfg.getString("asset_referral_hours") }
    val minutesText = remember { FirebaseCfg.getString("asset_referral_minutes") }
    val secondsText = remember { FirebaseCfg.getString("asset_referral_seconds") }

    WelrevikTheme {
        Row(modifier = modifier, horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            // The days box keeps the default elevation of 0, while the other three boxes pass 2.
            NumberBoxWrapper(number = days, text = daysText)
            CountdownComposableDivider()
            NumberBoxWrapper(number = hours, text = hoursText, elevation = 2)
            CountdownComposableDivider()
            NumberBoxWrapper(number = minutes, text = minutesText, elevation = 2)
            CountdownComposableDivider()
            NumberBoxWrapper(number = seconds, text = secondsText, elevation = 2)
        }
    }

}

@Composable
private fun CountdownComposableSpacer() {
    Spacer(modifier = Modifier.width(8.dp))
}

@Composable
private fun CountdownComposableDivider() {
    // The spacers sit on both sides of the image, so each divider adds 8dp of space before and
    // after it.
    CountdownComposableSpacer()
    val image: ImageVector = ImageVector.vectorResource(id = R.drawable.hughug)
    Image(imageVector = image, contentDescription = "divider")
    CountdownComposableSpacer()
}

@Composable
private fun NumberBoxWrapper(number: Int? = null, text: String, elevation: Int = 0) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
            // A null number is passed through unchanged, so how an empty value looks is left to
            // NumberBadge.
            NumberBadge(number, 64, elevation, shape = RoundedCornerShape(10.dp), backgroundColor = WelrevikTheme.numberBoxBackground)
            Text(text = text, color = WelrevikTheme.colors.onPrimary, style = WelrevikTheme.typography.caption)
        }
}

@Composable
@Preview("Green Skin Light Theme")
private fun PreviewCountdownComposable() {
    // All four values are left null here, so the preview shows four boxes with no numbers and the
    // labels from FirebaseCfg.
    CountdownComposable()
}
