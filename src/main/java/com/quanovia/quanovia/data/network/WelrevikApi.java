/*
 * Retrofit service interface: Retrofit builds its implementation, and each method returns a Call
 * that runs only when executed or enqueued. Every path begins with "/", so Retrofit resolves it
 * against the host of the base URL and not against any path the base URL carries. Headers are per
 * method: the auth calls send API version 3, the channel list sends version 2, and the rest send
 * none. Request bodies and answers are converted by whatever converter the Retrofit instance was
 * built with.
 */
package com.quanovia.quanovia.data.network;

import com.quanovia.quanovia.data.model.api.requests.EmailLogin;
import com.quanovia.quanovia.data.model.api.requests.EmailRegister;
import com.quanovia.quanovia.data.model.api.requests.ExpatExplainedStatusBody;
import com.quanovia.quanovia.data.model.api.requests.FacebookLogin;
import com.quanovia.quanovia.data.model.api.requests.FeedbackRequest;
import com.quanovia.quanovia.data.model.api.requests.ForgotPassword;
import com.quanovia.quanovia.data.model.api.requests.MinutesRequestBody;
import com.quanovia.quanovia.data.model.api.requests.PatchSyncStatusRequestBody;
import com.quanovia.quanovia.data.model.api.requests.ProfileRateUsStatusBody;
import com.quanovia.quanovia.data.model.api.requests.ReferralResponseBody;
import com.quanovia.quanovia.data.model.api.requests.SurveyRequestBody;
import com.quanovia.quanovia.data.model.api.requests.SurveyResponseBody;
import com.quanovia.quanovia.data.model.api.requests.TrialSignIn;
import com.quanovia.quanovia.data.model.api.requests.UserStoreCurrencyCode;
import com.quanovia.quanovia.data.model.api.responses.DetectStatusResult;
import com.quanovia.quanovia.data.model.api.responses.ForgotPasswordResult;
import com.quanovia.quanovia.data.model.api.responses.LoginResult;
import com.quanovia.quanovia.data.model.api.responses.ProfileResult;
import com.quanovia.quanovia.data.model.api.responses.RegisterResult;
import com.quanovia.quanovia.data.model.api.responses.TokenResult;
import com.quanovia.quanovia.data.model.api.responses.UpdateExplainAdsShowedBody;
import com.quanovia.quanovia.data.model.api.responses.WelrevikResult;
import com.quanovia.quanovia.data.db.ManageEvent;
import com.quanovia.quanovia.data.network.model.ChannelsResponse;
import com.quanovia.quanovia.tvguide.ChannelGuideResponse;
import com.quanovia.quanovia.tvguide.Program;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface WelrevikApi {

    /**
     * emailLogin and trialSignIn below post to the same /auth/login path and differ only in the
     * body type, while facebookLogin posts to /login.
     */
    @Headers({"Welrevik-Api-Version: 3", "Content-Type: application/json"})
    @POST("/auth/register")
    Call<RegisterResult> emailRegister(@Body EmailRegister req);

    @Headers({"Welrevik-Api-Version: 3", "Content-Type: application/json"})
    @POST("/auth/login")
    Call<LoginResult> emailLogin(@Body EmailLogin req);

    @Headers({"Welrevik-Api-Version: 3", "Content-Type: application/json"})
    @POST("/auth/login")
    Call<LoginResult> trialSignIn(@Body TrialSignIn req);

    @Headers({"Welrevik-Api-Version: 3", "Content-Type: application/json"})
    @POST("/login")
    Call<LoginResult> facebookLogin(@Body FacebookLogin r);

    /**
     * Unlike the calls above, it sends no API version header.
     */
    @Headers("Content-Type: application/json")
    @POST("/auth/forgotpassword")
    Call<ForgotPasswordResult> forgotPassword(@Body ForgotPassword passwordForgot);

    /**
     * Same path as detect below: this call posts a JSON body, detect posts multipart form data.
     */
    @Headers("Content-Type: application/json")
    @POST("/sync")
    Call<SyncRepository.SyncResponse> syncIntoChannel(@Body SyncRepository.SyncChannelBody body);

    /**
     * The answer is left as a raw ResponseBody; patchStatus below patches the same session path
     * with another body and parses the answer as DetectStatusResult.
     */
    @Headers("Content-Type: application/json")
    @PATCH("/sync/{session_id}")
    Call<ResponseBody> patchSync(@Path("session_id") String sessionId, @Body SyncRepository.SyncPatchBody body);

    @Headers("Content-Type: application/json")
    @PATCH("/sync/{SessionId}")
    Call<DetectStatusResult> patchStatus(@Path("SessionId") String disablePrepare, @Body PatchSyncStatusRequestBody body);


    /**
     * Used by FeedbackRepository.sendAudioFeedback.
     */
    @Headers("Content-Type: application/json")
    @POST("/feedback")
    Call<WelrevikResult> feedback(@Body FeedbackRequest feedbackBody);


    /**
     * The location and quick_tune parameters are boxed, so a caller can pass null, and Retrofit
     * then leaves that query parameter out of the URL.
     */
    @GET("/channels")
    @Headers("Welrevik-Api-Version: 2")
    Call<ArrayList<ChannelsResponse>> getChannels(@Query("latitude") Double latitude,
                                                  @Query("longitude") Double longitude,
                                                  @Query("accuracy") Double accuracy,
                                                  @Query("altitude") Double altitude,
                                                  @Query("altitude_accuracy") Float altitudeAccuracy,
                                                  @Query("quick_tune") Boolean quick_tune);

    /**
     * Sends the device id as a query parameter on a GET, so the request carries no body.
     */
    @GET("/auth/token")
    Call<TokenResult> refreshToken(@Query("device_id") String deviceId);

    /**
     * Earlier versions' profile flags: the store currency, and that the ads or expat explanation
     * was shown; each sends only its own field.
     */
    @Headers("Content-Type: application/json")
    @PATCH("/profile")
    Call<WelrevikResult> updateProfileStoreCurrencyCode(@Body UserStoreCurrencyCode body);

    @Headers("Content-Type: application/json")
    @PATCH("/profile")
    Call<WelrevikResult> updateExplainAdsShowedStatus(@Body UpdateExplainAdsShowedBody body);

    @Headers("Content-Type: application/json")
    @PATCH("/profile")
    Call<WelrevikResult> updateExpatExplainStatus(@Body ExpatExplainedStatusBody body);


    @Multipart
    @POST("/sync")
    Call<DetectStatusResult> detect(
            @Part("normalized_capture_ts") RequestBody timeNormalizedProp,
            @Part("frames") RequestBody framesProp,
            @Part("size") RequestBody sizeProp,
            @Part("latitude") RequestBody latitudeProp,
            @Part("longitude") RequestBody longitudeProp,
            @Part("accuracy") RequestBody accuracyProp,
            @Part("altitude") RequestBody altitudeProp,
            @Part("altitude_accuracy") RequestBody altitudeAccuracyProp,
            @Part("continousAutoExposure") RequestBody continousExposure,
            @Part("lockExposure") RequestBody lockExposure,
            @Part("device_id") RequestBody deviceId,
            @Part("zoom_factor") RequestBody cameraZoom,
            @Part("deep_tv") RequestBody deepTV,
            @Part("feature_pass_flags") RequestBody featurePassFlags,
            @Part MultipartBody.Part file);


    @Headers("Content-Type: application/json")
    @GET("/sync/{SessionId}")
    Call<DetectStatusResult> DetectStatus(@Path("SessionId") String sessionId, @Query("ts") long timestamp);

    /**
     * Uses the /detect path, not /sync like the other session calls.
     */
    @DELETE("/detect/{SessionId}")
    Call<DetectStatusResult> cancelDetection(@Path("SessionId") String sessionId);

    /**
     * The answer type is Kotlin's Unit, so callers get no parsed content back.
     */
    @POST("/minutes")
    Call<Unit> postMinutes(@Body MinutesRequestBody managedPlayTime);


    /**
     * Both path segments are ints, so survey 4, question 2 becomes /surveys/4/2.
     */
    @POST("/surveys/{survey_id}/{question_index}")
    Call<SurveyResponseBody> postSurveyFeedback(@Path("survey_id") int surveyID, @Path("question_index") int questionIndex, @Body SurveyRequestBody surveyRequestBody);

    @GET("/profile")
    Call<ProfileResult> getProfile();

    @GET("/surveys")
    Call<SurveyResponseBody> getInitialSurveyQuestion(@Query("session_id") String sessionId);

    /**
     * fromDate and toDate go into the query unchanged as strings; limit is a primitive int and is
     * always sent.
     */
    @GET("/channels/{channel_id}/program_guide")
    Call<List<Program>> getChannelGuideByDate(@Path("channel_id") String channelId, @Query("from_ts") String fromDate, @Query("to_ts") String toDate, @Query("limit") int limit);

    @GET("/channels/{channel_id}")
    Call<ChannelGuideResponse> getChannelGuide(@Path("channel_id") String channelId);

    @GET("/referral")
    Call<ReferralResponseBody> getReferralDataForUser();

    // Calls of the earlier versions' classes.

    /**
     * Changes the named profile fields (e.g. {"first_name": "Ann"}); the server answers with the
     * result and may carry a notification.
     */
    @Headers("Content-Type: application/json")
    @PATCH("/profile")
    Call<WelrevikResult> updateProfile(@Body Map<String, String> fields);

    /**
     * Stores whether the user agreed to rate the app ({"rate_us": true|false}).
     */
    @Headers("Content-Type: application/json")
    @PATCH("/profile")
    Call<ResponseBody> updateProfileRateUsStatus(@Body ProfileRateUsStatusBody body);

    /**
     * Uploads one log file as the multipart part "log"; the file is deleted after a 2xx answer.
     */
    @Multipart
    @POST("/logs")
    Call<ResponseBody> SendLog(@Part MultipartBody.Part log);

    /**
     * Uploads a batch of queued usage events (audio start/stop, stream statistics, tweet feed) of
     * one session.
     */
    @Headers("Content-Type: application/json")
    @POST("/sessions/{session_id}/events")
    Call<WelrevikResult> sendEvents(@Path("session_id") String sessionId, @Body List<ManageEvent.Event> events);

    /**
     * Uploads the buttons pressed in the server-defined dialogs of one session, a JSON array of
     * {type, tag, pressed}.
     */
    @Headers("Content-Type: application/json")
    @POST("/sessions/{session_id}/actions")
    Call<WelrevikResult> SendEvents(@Path("session_id") String sessionId, @Body Object events);

    /**
     * Asks for the app state (curated content, ads, listings) of a tuner.
     */
    @GET("/state")
    Call<ResponseBody> stateUpdate(@Query("tuner") String tuner);

    /**
     * Same, for the next count curated items older than lastTs (load more).
     */
    @GET("/state")
    Call<ResponseBody> stateUpdate(@Query("tuner") String tuner, @Query("last_ts") String lastTs, @Query("count") int count);

    /**
     * Asks for a new UDP relay for a running session; the answer carries assignment {host, port}.
     */
    @Headers("Content-Type: application/json")
    @POST("/sync/{session_id}/assignment")
    Call<SyncRepository.SyncResponse> requestAssignment(@Path("session_id") String sessionId, @Body SyncRepository.SyncChannelBody body);
}
