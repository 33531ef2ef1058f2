/*
 * Copies each non-null field of a survey response into the view model, then shows the survey
 * screen. A null response only logs the event and switches screens.
 */
package com.quanovia.quanovia.player

import com.quanovia.quanovia.data.model.api.requests.SurveyResponseBody
import com.quanovia.quanovia.utils.EventUtils

internal fun applySurveyResponse(
    model: PlayerActivityViewModel,
    res: SurveyResponseBody?,
) {
    EventUtils.logEvent("survey_display_question")

    res?.surveyId?.let { model.surveyId = it }
    res?.questionId?.let { model.surveyQuestionId = it }
    res?.questionIndex?.let { model.surveyQuestionIndex = it }
    res?.title?.let { model._surveyHeadlineText.value = it }
    res?.hint?.let { model._surveyInputBoxHint.value = it }
    // requireNoNulls throws if any choice is null, so the items are not updated then.
    res?.choices?.let { model._surveyItems.value = it.toList().requireNoNulls() }

    model.setCurrentScreen(StreamingActivityScreen.Survey)
}
