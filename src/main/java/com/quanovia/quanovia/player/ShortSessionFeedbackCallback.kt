/*
 * Callback for a call returning a WelrevikResult. Both overrides have empty bodies, so neither
 * success nor failure triggers any further work.
 */
package com.quanovia.quanovia.player

import com.quanovia.quanovia.data.model.api.CallError
import com.quanovia.quanovia.data.model.api.Callback
import com.quanovia.quanovia.data.model.api.responses.WelrevikResult

import retrofit2.Response

class ShortSessionFeedbackCallback : Callback<WelrevikResult>() {

    override fun success(result: WelrevikResult?, response: Response<WelrevikResult>?) {
    }

    override fun failure(callError: CallError) {
    }
}
