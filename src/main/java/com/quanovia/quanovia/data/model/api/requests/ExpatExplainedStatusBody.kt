package com.quanovia.quanovia.data.model.api.requests

import com.google.gson.annotations.SerializedName

/**
 * Tells the server that the expat explanation was shown, so it is not pushed again.
 */
class ExpatExplainedStatusBody(
        @SerializedName("expat_explained_status")
        var expatExplainedStatus: String = "EXPLAINED"
)
