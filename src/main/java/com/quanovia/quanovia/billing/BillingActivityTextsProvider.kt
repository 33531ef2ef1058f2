package com.quanovia.quanovia.billing

/**
 * The texts a subscription screen shows, one provider per product line (Premium, Premium X).
 */
interface BillingActivityTextsProvider {
    val subscribeMainTitle: String
    val subscribeSubTitleText: String
    val productDescriptionTitle: String
    val purchaseErrorText: String
    val transactionFailedTitle: String
    val transactionFailedText: String
    val transactionFailedButtonText: String
    val purchaseRetryButtonText: String
    val productDescriptionText: String
    val transactionSuccessTitle: String
    val transactionSuccessText: String
    val transactionSuccessButtonText: String
    val serverErrorTryAgainMessageTitle: String
    val serverErrorTryAgainMessageText: String
    val serverErrorTryAgainMessageButtonText: String
    val day: String
    val week: String
    val month: String
    val year: String
    val billingClientErrorText: String
    val billingClientErrorRetryText: String
}
