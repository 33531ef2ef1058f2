/*
 * Body for the ads-explained update, whose one instance, EXPLAIN, serialises ads_explained_status
 * as "EXPLAINED".
 */
package com.quanovia.quanovia.data.model.api.responses

import com.google.gson.annotations.SerializedName

sealed class UpdateExplainAdsShowedBody(
    @SerializedName(value = "ads_explained_status")
    var adsExplainStatus: String,
) {
    object EXPLAIN : UpdateExplainAdsShowedBody("EXPLAINED")
}
