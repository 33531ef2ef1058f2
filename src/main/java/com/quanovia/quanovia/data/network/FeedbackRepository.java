/*
 * Lazily created singleton that hands a feedback request body to the shared server API and queues
 * the call, so the server's parsed result or the error arrives later through the caller's
 * callback.
 */
package com.quanovia.quanovia.data.network;

import com.quanovia.quanovia.ServerAccess;
import com.quanovia.quanovia.data.model.api.Callback;
import com.quanovia.quanovia.data.model.api.requests.FeedbackRequest;
import com.quanovia.quanovia.data.model.api.responses.WelrevikResult;

public class FeedbackRepository {

    private static FeedbackRepository sInstance;

    public static FeedbackRepository getInstance() {
        if (sInstance == null) {
            sInstance = new FeedbackRepository();
        }
        return sInstance;
    }


    public void sendAudioFeedback(FeedbackRequest body, Callback<WelrevikResult> callback) {
        // enqueue returns at once and runs the request off the calling thread.
        ServerAccess.getInstance().getApi().feedback(body).enqueue(callback);
    }
}
