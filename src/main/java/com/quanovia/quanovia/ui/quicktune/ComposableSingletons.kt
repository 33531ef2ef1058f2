/*
 * Two fixed column contents, each drawing LocationLogo and then text fetched by key from
 * FirebaseCfg.getString.
 */
package com.quanovia.quanovia.ui.quicktune

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.quanovia.quanovia.utils.FirebaseCfg

internal object ComposableSingletons {
    /**
     * Logo followed by one Body1 line.
     */
    internal val lambda_1: @Composable ColumnScope.() -> Unit = {
        LocationLogo()
        Body1(text = FirebaseCfg.getString("asset_quicktune_empty_text"))
    }
    /**
     * The 30 dp bottom padding on Body1 separates it from the Body2 line beneath.
     */
    internal val lambda_2: @Composable ColumnScope.() -> Unit = {
        LocationLogo()
        Body1(Modifier.padding(bottom = 30.dp), FirebaseCfg.getString("asset_quick_tune_allow_location_text"))
        Body2(FirebaseCfg.getString("asset_quick_tune_location_sub_title_text"))
    }
}
