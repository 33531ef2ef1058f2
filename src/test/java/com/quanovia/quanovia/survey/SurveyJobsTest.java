package com.quanovia.quanovia.survey;

import com.google.gson.JsonObject;
import com.quanovia.quanovia.player.ListeningTest;
import com.quanovia.quanovia.player.PlayerActivity;
import com.quanovia.quanovia.player.PlayerFragment;
import com.quanovia.quanovia.utils.FirebaseCfg;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A13: the in-session survey (feature_surveys), against the server's survey, on a phone tall enough for it above the controls. */
@Config(qualifiers = "+h800dp")
public class SurveyJobsTest extends ListeningTest {

    private static void answer(PlayerActivity activity, String question, String choice) throws InterruptedException {
        waitFor(() -> labels(activity).contains(question));
        if (choice != null) click(activity, choice);
        click(activity, FirebaseCfg.getString("asset_generic_next_text"));
    }

    /** The choices are readable; each answer is posted as given; after the last question the survey thanks and the player returns. */
    @Test
    public void answerTheSurvey() throws Exception {
        String session = tune("101");
        PlayerActivity activity = openPlayer("scan");
        waitFor(() -> screen(activity) instanceof SurveyFragment);
        waitFor(() -> labels(activity).contains("How is the audio sync?"));
        // The choices are written in white, on a dark box.
        androidx.compose.ui.geometry.Rect choice = node(activity, "Perfect").getBoundsInWindow();
        assertTrue(luminanceAt(activity, choice.getLeft() + 4, (choice.getTop() + choice.getBottom()) / 2) < 0.2f);
        answer(activity, "How is the audio sync?", "Perfect");
        answer(activity, "Where are you listening?", "Sports bar");
        waitFor(() -> labels(activity).contains("Anything we could do better?"));
        type(activity, "More channels", false);
        answer(activity, "Anything we could do better?", null);

        waitFor(() -> labels(activity).contains(FirebaseCfg.getString("asset_surveys_thank_you_text")));
        List<JsonObject> answers = server.store().all("survey_answers");
        assertEquals(3, answers.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(session, Store.string(answers.get(i), "session_id"));
            assertEquals(String.valueOf(i), Store.string(answers.get(i), "question_index"));
        }
        assertEquals("{\"choice\":\"Perfect\",\"choice_index\":1,\"skipped\":false}", answers.get(0).get("response").toString());
        assertEquals("Sports bar", Store.string(answers.get(1).getAsJsonObject("response"), "choice"));
        assertEquals("More channels", Store.string(answers.get(2).getAsJsonObject("response"), "text"));
        waitFor(() -> screen(activity) instanceof PlayerFragment);
        assertTrue(screen(activity) instanceof PlayerFragment);
    }
}
