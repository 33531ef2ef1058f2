/*
 * Connects the home fragment's tweet list to app state and the server. A fetch moves from
 * loadTweetIds to the server state request, then to AppState, the curated-content listener,
 * loadTweetsContent, TweetUtils.loadTweets and finally TweetListResponse. The flags isFeedLoading,
 * isLoadMoreApiCall and isPullToRefresh carry the request mode across these asynchronous steps.
 * Success clears them at the end, and onTweetsLoadFailed clears them on any failure. The tunerId
 * stored by setTunerId is sent in every state request.
 */
package com.quanovia.quanovia.twitterUtilPackage;

import android.content.Context;
import android.databinding.ObservableArrayList;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quanovia.quanovia.App;
import com.quanovia.quanovia.ServerAccess;
import com.quanovia.quanovia.appstate.AppState;
import com.quanovia.quanovia.appstate.StateChangeListener;
import com.quanovia.quanovia.appstate.StateValue;
import com.quanovia.quanovia.appstate.model.AdTargetStateValue;
import com.quanovia.quanovia.data.db.ManageEvent;
import com.quanovia.quanovia.data.model.api.CallError;
import com.quanovia.quanovia.data.model.api.Callback;
import com.quanovia.quanovia.databinding.FragmentHomeBinding;
import com.quanovia.quanovia.utils.SimpleDividerItemDecoration;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.TweetUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Runs the curated tweet feed: the first content, content pushed through app state,
 * pull-to-refresh and load-more at the end of the list. The state answer goes to AppState; new
 * ids reach loadTweetsContent only through the curated-content state listener.
 */
public class TwitterUtil extends RecyclerView.OnScrollListener implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Every fifth scroll position reached logs a feed event.
     */
    private static final int NO_OF_TWEET_SCROLLED_AT_A_TIME = 5;
    /**
     * Page size requested by each load-more call.
     */
    private static final int LOAD_NO_OF_TWEET_AT_A_TIME = 30;
    private final Context context;
    private boolean isFeedLoading;
    private boolean isLoadMoreApiCall;
    private boolean isPullToRefresh;

    private ObservableArrayList<Tweet> alTweets;
    private CuratedTweetListAdapter adptTwitterFeed;
    private int lastScrollItemPosition;
    private String tunerId;
    private final String sessionId;
    private final FragmentHomeBinding binding;
    /**
     * Starts true and is set false only by onTweetsLoadFailed. No shown code sets it true again,
     * so after a failure scrolling to the end starts no further load-more.
     */
    private boolean isLoadMoreFeed = true;
    /**
     * Load-more cursor taken from the last content's last_ts. Failures reset it to firstTs, and
     * onRefresh sets it to 0.
     */
    private double lastTs;
    private double firstTs;
    static final boolean SHOW_ADS = false;
    static final int SHOW_ADS_INTERVAL = 5;

    /**
     * Shows the loading panel until the first tweets arrive or a load fails. This object registers
     * itself as both the scroll listener and the refresh listener of the binding's views.
     */
    public TwitterUtil(Context context, final FragmentHomeBinding binding, String sessionId) {

        this.context = context;
        this.binding = binding;
        this.sessionId = sessionId;
        alTweets = new ObservableArrayList<>();
        adptTwitterFeed = new CuratedTweetListAdapter(context, alTweets);

        binding.llTwitterFeedLoading.setVisibility(View.VISIBLE);

        binding.twitterFeedContainer.setLayoutManager(new LinearLayoutManager(context));
        binding.twitterFeedContainer.addItemDecoration(new SimpleDividerItemDecoration(context));
        binding.twitterFeedContainer.setAdapter(adptTwitterFeed);
        // Clears the recycled view pool each time a row is recycled, so pooled holders do not pile
        // up. With one view type per position, a pooled holder could only serve its own position
        // again.
        binding.twitterFeedContainer.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                binding.twitterFeedContainer.getRecycledViewPool().clear();
            }
        });
        binding.twitterFeedContainer.addOnScrollListener(this);
        binding.twitterFeedRefresh.setOnRefreshListener(this);
    }

    /**
     * The id is stored before both reads because every later state request sends it. The
     * curated-content read may load tweets at once if app state already holds content.
     */
    public void setTunerId(Long tunerId) {

        this.tunerId = String.valueOf(tunerId);

        getCuratedTweetStateValue();
        getAdsStateValue();
    }

    /**
     * Gives the adapter the ad list of the first target named "curatedContent". Targets with a
     * null name are skipped, and with no ad state nothing is set.
     */
    private void getAdsStateValue() {

        StateValue<AdTargetStateValue> adStateValue = AppState.INSTANCE.getAdStateType().getValue();
        if (adStateValue != null) {

            List<AdTargetStateValue> adTargetStateValueList = adStateValue.getStateValueList();

            for (AdTargetStateValue targetStateValues : adTargetStateValueList) {

                if (targetStateValues.getTarget() != null && targetStateValues.getTarget().equals("curatedContent")) {
                    adptTwitterFeed.setAdStateValueList(targetStateValues.getAdStateValueList());
                    break;
                }

            }

        }

    }

    /**
     * Same first-match lookup as getAdsStateValue, applied to an ad target list handed in by the
     * caller.
     */
    public void onAdChange(List<AdTargetStateValue> stateValueList) {

        for (AdTargetStateValue targetStateValues : stateValueList) {

            if (targetStateValues.getTarget().equals("curatedContent")) {
                adptTwitterFeed.setAdStateValueList(targetStateValues.getAdStateValueList());
                break;
            }

        }
    }

    /**
     * Loads any content already in app state, then installs a listener so that later state
     * answers, including those from loadTweetIds, also load. Only the first CuratedContent of each
     * list is used.
     */
    private void getCuratedTweetStateValue() {
        StateValue<CuratedContent> curatedContentStateValue = AppState.INSTANCE.getCuratedContent().getValue();
        if (curatedContentStateValue != null) {
            if (curatedContentStateValue.getStateValueList() != null && curatedContentStateValue.getStateValueList().size() > 0)
                loadTweetsContent(curatedContentStateValue.getStateValueList().get(0));
        }

        AppState.INSTANCE.getCuratedContent().setStateChangeListener(new StateChangeListener<CuratedContent>() {
            @Override
            public void onStateUpdate(List<CuratedContent> stateValueList) {
                if (stateValueList != null && stateValueList.size() > 0) {
                    loadTweetsContent(stateValueList.get(0));
                }
            }
        });
    }

    /**
     * Turns the content's items into tweet ids, records both timestamps and asks the Twitter SDK
     * for the tweets. Content with a null item list does nothing. On load-more with 30 items, ids
     * at indexes 1 to 29 are requested. A one-item page leaves no ids and is handled as a failure.
     */
    private void loadTweetsContent(CuratedContent curatedContent) {
        if (curatedContent.getCuratedTweetItemList() != null) {

            List<CuratedTweetItem> curatedTweetItemList = curatedContent.getCuratedTweetItemList();
            final List<Long> tweetIds = new ArrayList<>();
            boolean removeFirstElement = false;

            // On load more, the first item is the last tweet already shown
            if (isLoadMoreApiCall) {
                removeFirstElement = true;
            }

            int startIndex = removeFirstElement ? 1 : 0;
            for (int counter = startIndex; counter < curatedTweetItemList.size(); counter++) {
                tweetIds.add(curatedContent.getCuratedTweetItemList().get(counter).getId());
            }

            firstTs = curatedContent.getFirstTs();
            lastTs = curatedContent.getLastTs();

            if (tweetIds.size() > 0) {
                TweetUtils.loadTweets(tweetIds, new TweetListResponse());
            } else {
                onTweetsLoadFailed();
                // Set after onTweetsLoadFailed, which leaves timestamps alone, so the cursor falls
                // back to this content's first_ts.
                lastTs = firstTs;
            }
        }
    }

    /**
     * Receives one loadTweets answer. On success the three mode flags are always cleared last, so
     * a later scroll or refresh may fetch again.
     */
    private class TweetListResponse extends com.twitter.sdk.android.core.Callback<List<Tweet>> {

        @Override
        public void success(Result<List<Tweet>> result) {
            binding.llTwitterFeedLoading.setVisibility(View.GONE);
            binding.twitterFeedRefresh.setRefreshing(false);
            // Drops the progress entry added by loadTweetIds before appending, so the entry does
            // not end up between old and new tweets.
            if (alTweets.size() > 0 && alTweets.get(alTweets.size() - 1) == null) {
                alTweets.remove(alTweets.size() - 1);
            }
            if (result != null) {
                if (isLoadMoreApiCall) {
                    adptTwitterFeed.setNumberOfAds(result.data.size() / 5);
                    // Load-more appends the page and logs a feed event with the page size. The
                    // first load and pull-to-refresh go through onAutoRefresh instead.
                    alTweets.addAll(result.data);
                    App.getInstance().getManageEvent().addEvent(new ManageEvent.TwitterFeedEvent(result.data.size(), sessionId, System.currentTimeMillis()));
                } else {
                    onAutoRefresh(result.data);
                }
            } else {
                lastTs = firstTs;
            }

            // Newer tweets were prepended at the top, so pull-to-refresh jumps there.
            if (isPullToRefresh) {
                binding.twitterFeedContainer.scrollToPosition(0);
            }
            isPullToRefresh = false;
            isLoadMoreApiCall = false;
            isFeedLoading = false;
        }

        @Override
        public void failure(TwitterException exception) {
            onTweetsLoadFailed();
            lastTs = firstTs;
        }
    }

    /**
     * Sets isFeedLoading first so onScrolled starts no second request while this one runs.
     * Load-more sends lastTs with no decimals plus the page size, so 1.5E9 becomes "1500000000".
     * Other loads send only tunerId.
     */
    private void loadTweetIds() {
        isFeedLoading = true;
        String strLastTs = String.format(Locale.US, "%.0f", lastTs);
        Callback<ResponseBody> callback = new Callback<ResponseBody>() {
            @Override
            public void success(ResponseBody json, Response<ResponseBody> response) {
                // An answer other than 2xx fails like a failed request; an answer goes to the app
                // state, whose curated-content listener loads the tweets.
                if (!response.isSuccessful()) {
                    onTweetsLoadFailed();
                } else {
                    AppState.INSTANCE.applyStateAnswer(json);
                }
            }

            @Override
            public void failure(CallError error) {
                if (error.getThrowable() != null) error.getThrowable().printStackTrace();
                onTweetsLoadFailed();
            }
        };

        if (isLoadMoreApiCall) {
            // null item shows the progress row at the end of the list
            alTweets.add(null);
            ServerAccess.getInstance().getApi().stateUpdate(tunerId, strLastTs, LOAD_NO_OF_TWEET_AT_A_TIME).enqueue(callback);
        } else {
            ServerAccess.getInstance().getApi().stateUpdate(tunerId).enqueue(callback);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // The child count added to the first visible position gives the position just past the
        // last visible row. With first visible 25 and 5 children this gives 30, and 30 % 5 == 0
        // logs one event. With 30 items, 30 >= 30 also starts load-more if more is allowed and no
        // request is running.
        int visiblePosition = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

        int lastVisibleItemPosition = visiblePosition + pastVisibleItems;
        if (lastVisibleItemPosition % NO_OF_TWEET_SCROLLED_AT_A_TIME == 0 && lastVisibleItemPosition != lastScrollItemPosition) {
            lastScrollItemPosition = lastVisibleItemPosition;
            App.getInstance().getManageEvent().addEvent(new ManageEvent.TwitterFeedEvent(alTweets.size(), sessionId, System.currentTimeMillis()));
        }

        if (lastVisibleItemPosition >= totalItemCount && isLoadMoreFeed) {
            if (!isFeedLoading) {
                isLoadMoreApiCall = true;
                loadTweetIds();
            }
        }
    }

    /**
     * Zeroes both timestamps and clears load-more so loadTweetIds sends the plain state request.
     * The logged event carries no tweet count.
     */
    @Override
    public void onRefresh() {
        isLoadMoreApiCall = false;
        isPullToRefresh = true;
        lastTs = 0;
        firstTs = 0;
        App.getInstance().getManageEvent().addEvent(new ManageEvent.TwitterFeedEvent(null, sessionId, System.currentTimeMillis()));
        loadTweetIds();
    }

    /**
     * The existing list is kept, and only tweets whose createdAt is later than the current top
     * tweet are prepended. The loop stops at the first one that is not newer, which relies on the
     * answer being newest first. With the top at 10:00 and an answer of 10:05, 10:02, 9:58, the
     * first two are added. A date parse error drops the whole merge after printing it.
     */
    private void onAutoRefresh(List<Tweet> responseListTweet) {
        try {
            if (alTweets.size() > 0) {

                // Prepend only tweets newer than the current top tweet
                List<Tweet> topTweets = new ArrayList<>();
                Tweet lastTopTweet = alTweets.get(0);

                long mLastTopTweetTs = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).parse(lastTopTweet.createdAt).getTime();

                for (Tweet tweet : responseListTweet) {

                    long tweetTs = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).parse(tweet.createdAt).getTime();
                    if (tweetTs > mLastTopTweetTs) {
                        topTweets.add(tweet);
                    } else {
                        break;
                    }

                }

                alTweets.addAll(0, topTweets);

            } else {

                adptTwitterFeed.setNumberOfAds(responseListTweet.size() / NO_OF_TWEET_SCROLLED_AT_A_TIME);
                alTweets.addAll(responseListTweet);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Common failure exit. It removes a trailing progress entry, hides both loading indicators,
     * clears every mode flag and switches load-more off.
     */
    private void onTweetsLoadFailed() {
        // removing progress view
        if (alTweets.size() > 0 && alTweets.get(alTweets.size() - 1) == null) {
            alTweets.remove(alTweets.size() - 1);
        }
        binding.llTwitterFeedLoading.setVisibility(View.GONE);
        binding.twitterFeedRefresh.setRefreshing(false);
        isFeedLoading = false;
        isLoadMoreFeed = false; //disabling load more
        isLoadMoreApiCall = false;
        isPullToRefresh = false;
    }
}
