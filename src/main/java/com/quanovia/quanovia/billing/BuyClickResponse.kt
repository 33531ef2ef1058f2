package com.quanovia.quanovia.billing

/**
 * Mutable pair of flags recording whether the SKU is on the device and on the server.
 */
data class BuyClickResponse(var isSkuOnDevice: Boolean, var isSkuOnServer: Boolean)
