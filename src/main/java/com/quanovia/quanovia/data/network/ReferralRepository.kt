/*
 * Fetches the current user's referral data asynchronously and passes the outcome to exactly one of
 * three caller-supplied callbacks.
 */
package com.quanovia.quanovia.data.network

import com.quanovia.quanovia.ServerAccess
import com.quanovia.quanovia.data.model.api.CallError
import com.quanovia.quanovia.data.model.api.Callback
import com.quanovia.quanovia.data.model.api.requests.ReferralResponseBody
import retrofit2.Response

object ReferralRepository {
    fun getCurrentRound(onSuccess: (data: ReferralResponseBody?) -> Unit,
        onDataUnavailable: () -> Unit,
                        onFailure: () -> Unit) {
        ServerAccess.getInstance().api.getReferralDataForUser().enqueue(object : Callback<ReferralResponseBody>() {
            override fun success(result: ReferralResponseBody?, response: Response<ReferralResponseBody>?) {
                // Only HTTP 200 counts as success, and its body may still be null; any other
                // status or a null response goes to onDataUnavailable, while errors reported
                // through failure go to onFailure.
                if (response != null && response.code() == 200) {
                    onSuccess(response.body())
                } else {
                    onDataUnavailable()
                }
            }

            override fun failure(callError: CallError) {
                onFailure()
            }
        })
    }
}
