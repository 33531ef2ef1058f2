/*
 * Replaces only the PremiumX title, subtitle and product description texts; all error, success and
 * period texts come from PremiumActivityTexts.
 */
package com.quanovia.quanovia.billing

import com.quanovia.quanovia.utils.FirebaseCfg

class PremiumXTextsProvider : PremiumActivityTexts() {

    override val subscribeMainTitle: String = FirebaseCfg.getString("asset_premium_x_subscribe_main_title")

    override val subscribeSubTitleText: String = FirebaseCfg.getString("asset_premium_x_subscribe_subtitle")

    override val productDescriptionTitle: String = FirebaseCfg.getString("asset_premium_x_product_description_title")

    override val productDescriptionText: String = FirebaseCfg.getString("asset_premium_x_product_description_text")
}
