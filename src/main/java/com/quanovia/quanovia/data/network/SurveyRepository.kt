/*
 * Wraps the survey endpoints. One call fetches a session's opening question, and postFeedback
 * sends an answer for a question index and returns the next question. skipQuestion is postFeedback
 * with skipped set to true. Outside an HTTP 200, non-200 replies and call errors reach the same
 * callback, so the caller cannot tell them apart.
 */
package com.quanovia.quanovia.data.network

import com.quanovia.quanovia.ServerAccess
import com.quanovia.quanovia.data.model.api.CallError
import com.quanovia.quanovia.data.model.api.Callback
import com.quanovia.quanovia.data.model.api.requests.SurveyRequestBody
import com.quanovia.quanovia.data.model.api.requests.SurveyRequestBodyData
import com.quanovia.quanovia.data.model.api.requests.SurveyResponseBody
import retrofit2.Response

object SurveyRepository {
    fun getInitialQuestion(sessionId: String, onSuccess: (surveyContent: SurveyResponseBody?) -> Unit,
                           onFailure: () -> Unit) {
        ServerAccess.getInstance().api.getInitialSurveyQuestion(sessionId).enqueue(object : Callback<SurveyResponseBody>() {
            override fun success(result: SurveyResponseBody?, response: Response<SurveyResponseBody>?) {
                if (response != null && response.code() == 200) {
                    onSuccess(response.body())
                } else {
                    onFailure()
                }
            }

            override fun failure(callError: CallError) {
                onFailure()
            }
        })
    }

    /**
     * Any choice, index or text passed in is still sent along with skipped = true, not dropped.
     */
    fun skipQuestion(sessionId: Long, surveyId: Int, questionId: Int, questionIndex: Int, choice: String? = null,
                     choiceIndex: Int? = null, text: String? = null, onContinue: (data: SurveyResponseBody?) -> Unit,
                     onFinish: () -> Unit) {
        postFeedback(sessionId, surveyId, questionId, questionIndex, choice, choiceIndex, text, true, onContinue,
                onFinish)
    }

    fun postFeedback(sessionId: Long, surveyId: Int, questionId: Int, questionIndex: Int, choice: String? = null,
                     choiceIndex: Int? = null, text: String? = null, skipped: Boolean = false,
                     onContinue: (data: SurveyResponseBody?) -> Unit, onFinish: () -> Unit) {
        // The answer fields are nested in a data object, and the body carries the session and
        // question ids. Survey id and question index travel separately as arguments to
        // postSurveyFeedback.
        val data = SurveyRequestBodyData(choice, choiceIndex, text, skipped)
        val requestBody = SurveyRequestBody(sessionId, questionId, data)
        ServerAccess.getInstance().api.postSurveyFeedback(surveyId, questionIndex,
                requestBody).enqueue(object : Callback<SurveyResponseBody>() {
            override fun success(result: SurveyResponseBody?, response: Response<SurveyResponseBody>?) {
                // A 200 hands the body, possibly null, to onContinue to show the next question.
                // Any other status, or an error reported through failure below, calls onFinish, so
                // both read as the end of the survey.
                if (response != null && response.code() == 200) {
                    onContinue(response.body())
                } else {
                    onFinish()
                }
            }

            override fun failure(callError: CallError) {
                onFinish()
            }
        })
    }
}
