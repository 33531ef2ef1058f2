/*
 * Supplies every user-facing string for the subscription billing screen by reading one
 * remote-config key per property. All properties are plain vals with initializers, so each key is
 * read once when an instance is constructed, and later config updates are seen only by a new
 * instance. The class is open so a subclass can replace single keys and inherit the rest.
 */
package com.quanovia.quanovia.billing

import com.quanovia.quanovia.utils.FirebaseCfg

/**
 * When a subclass overrides a property here, this initializer still runs first during
 * construction, so both the base key and the subclass key are read.
 */
open class PremiumActivityTexts : BillingActivityTextsProvider {
    override val subscribeMainTitle: String = FirebaseCfg.getString("asset_subscribe_main_title")

    override val subscribeSubTitleText: String = FirebaseCfg.getString("asset_subscribe_subtitle")

    override val productDescriptionTitle: String = FirebaseCfg.getString("asset_product_description_title")

    override val purchaseErrorText: String = FirebaseCfg.getString("asset_purchase_error_text")

    override val transactionFailedTitle: String = FirebaseCfg.getString("asset_transaction_failed_title")

    override val transactionFailedText: String = FirebaseCfg.getString("asset_transaction_failed_text")

    override val transactionFailedButtonText: String = FirebaseCfg.getString("asset_transaction_failed_button_text")

    override val purchaseRetryButtonText: String = FirebaseCfg.getString("asset_purchase_retry_button_text")

    override val productDescriptionText: String = FirebaseCfg.getString("asset_product_description_text")

    override val transactionSuccessTitle: String = FirebaseCfg.getString("asset_transaction_success_title")

    override val transactionSuccessText: String = FirebaseCfg.getString("asset_transaction_success_text")

    override val transactionSuccessButtonText: String = FirebaseCfg.getString("asset_transaction_success_button_text")

    override val serverErrorTryAgainMessageTitle: String =
        FirebaseCfg.getString("asset_server_error_try_again_message_title")

    override val serverErrorTryAgainMessageText: String =
        FirebaseCfg.getString("asset_server_error_try_again_message_text")

    override val serverErrorTryAgainMessageButtonText: String =
        FirebaseCfg.getString("asset_server_error_try_again_message_button_text")
    /**
     * Four per-period words taken from the product-description key group, one each for day, week,
     * month and year.
     */
    override val day: String = FirebaseCfg.getString("asset_product_description_day_text")
    override val week: String = FirebaseCfg.getString("asset_product_description_week_text")
    override val month: String = FirebaseCfg.getString("asset_product_description_month_text")
    override val year: String = FirebaseCfg.getString("asset_product_description_year_text")
    /**
     * Error and retry texts tied to the billing connection, read from keys separate from the
     * purchase and server error texts above.
     */
    override val billingClientErrorText: String = FirebaseCfg.getString("asset_billing_connect_err_text")
    override val billingClientErrorRetryText: String = FirebaseCfg.getString("asset_billing_connect_retry_text")
}
