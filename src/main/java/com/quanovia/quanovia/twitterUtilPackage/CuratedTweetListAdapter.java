/*
 * Binds a shared observable list of tweets to a RecyclerView. A null entry shows as the progress
 * row, and every other entry shows as a tweet view whose click opens that tweet. AdapterObserver
 * is registered in the constructor and removed on detach, and it turns list edits into notify
 * calls, so callers only change the list. The class also receives native-ad callbacks, and only
 * onAdError among them keeps any state.
 */
package com.quanovia.quanovia.twitterUtilPackage;

import android.content.Context;
import android.content.Intent;
import android.databinding.ObservableArrayList;
import android.databinding.ObservableList;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.analytics.HitBuilders;
import com.quanovia.quanovia.App;
import com.quanovia.quanovia.ManageAds;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.appstate.model.AdStateValue;
import com.quanovia.quanovia.databinding.RowProgressBinding;
import com.quanovia.quanovia.databinding.RowTweetListBinding;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.List;

class CuratedTweetListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        NativeAdsManager.Listener, AdListener {
    private final Context context;
    /**
     * Owned and edited by TwitterUtil. The adapter only reads it and mirrors its changes through
     * AdapterObserver.
     */
    private final ObservableArrayList<Tweet> items;
    private OnTweetClicked onTweetClicked;
    private final AdapterObserver adapterObserver;

    private List<AdStateValue> adStateValueList;
    private boolean isAdStateChanged;
    private NativeAdsManager nativeAdsManager;
    private boolean isFacebookNativeAdMangerFailed;
    private ManageAds manageAds;

    /**
     * Registers the observer at once, so entries added before the RecyclerView attaches still
     * raise notifications. The matching removal is in onDetachedFromRecyclerView.
     */
    CuratedTweetListAdapter(Context context, ObservableArrayList<Tweet> items) {
        this.context = context;
        this.items = items;
        adapterObserver = new AdapterObserver();
        onTweetClicked = new OnTweetClicked();
        items.addOnListChangedCallback(adapterObserver);
    }

    void setAdStateValueList(List<AdStateValue> adStateValueList) {
        this.adStateValueList = adStateValueList;
    }

    /**
     * Invalidates the recycled row's views so they redraw when rebound, and prints and swallows
     * exceptions from the tweet view. Any holder that is not a TweetViewHolder is cast as a
     * ProgressViewHolder, the only other type onCreateViewHolder makes.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof TweetViewHolder) {
            TweetViewHolder tweetViewHolder = (TweetViewHolder) holder;
            try {
                tweetViewHolder.mBinding.twitterFeed.invalidate();
                tweetViewHolder.mBinding.adContainer.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ((ProgressViewHolder) holder).mBinding.getRoot().invalidate();
        }
    }

    /**
     * Because getItemViewType returns the position, viewType indexes items directly. For example,
     * with three tweets and a trailing null, viewType 3 gives a progress row and 0 to 2 give tweet
     * rows.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The view type is the item position; a null item is the load-more progress row
        if (items.get(viewType) == null) {
            RowProgressBinding mBinding = RowProgressBinding.inflate(LayoutInflater.from(context),
                    parent, false);
            return new ProgressViewHolder(mBinding);
        } else {
            RowTweetListBinding mBinding = RowTweetListBinding.inflate(LayoutInflater.from(context),
                    parent, false);
            return new TweetViewHolder(mBinding);
        }
    }

    /**
     * Only tweet rows are bound. The position is stored as the view's tag so that the single
     * shared OnTweetClicked can find which tweet was tapped.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof TweetViewHolder) {
            TweetViewHolder tweetHolder = (TweetViewHolder) holder;
            tweetHolder.mBinding.twitterFeed.setTweet(items.get(position));
            tweetHolder.mBinding.twitterFeed.setTag(position);
            tweetHolder.mBinding.twitterFeed.setOnClickListener(onTweetClicked);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Records the native ads manager failure in isFacebookNativeAdMangerFailed. No other ad
     * callback here acts.
     */
    @Override
    public void onAdError(AdError error) {
        isFacebookNativeAdMangerFailed = true;
    }

    @Override
    public void onAdsLoaded() {

    }

    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    public void onError(Ad ad, AdError error) {

    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    /**
     * One instance serves every row. It reads the tapped position from the Integer tag set in
     * onBindViewHolder.
     */
    private class OnTweetClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Sends an analytics event whose category is the event_twitter_feed string and whose
            // action is empty.
            App.getInstance().getTracker().send(new HitBuilders.EventBuilder(App.getInstance().getString(R.string.event_twitter_feed), "").build());

            Intent intent;
            // The cast needs the Integer tag from onBindViewHolder, so the listener only works on
            // views bound there.
            int pos = (int) v.getTag();
            try {
                // Open the tweet in the Twitter app if installed, otherwise in the browser
                App.getInstance().getPackageManager()
                        .getPackageInfo("com.twitter.android", 0);
                intent = new Intent("android.intent.action.VIEW", Uri.parse("twitter://status?status_id="
                        + items.get(pos).id));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            } catch (Exception e) {

                // getPackageInfo throws when the Twitter app is absent, which lands here and
                // builds a web URL with the same tweet id.
                intent = new Intent("android.intent.action.VIEW",
                        Uri.parse("https://twitter.com/t/status/" + items.get(pos).id));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // The activity starts from the application object rather than an Activity, which is
            // why both branches add FLAG_ACTIVITY_NEW_TASK.
            App.getInstance().startActivity(intent);

        }
    }

    /**
     * Giving each position its own view type lets onCreateViewHolder look up the item and pick the
     * layout. Holders are therefore only reused for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Removes the callback added in the constructor, so later list edits no longer notify this
     * adapter.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        items.removeOnListChangedCallback(adapterObserver);
    }

    /**
     * Maps list events to adapter notifications. Whole-list changes and moves are not passed on,
     * so callers edit the list only by range insert, remove or change.
     */
    private class AdapterObserver extends ObservableList.OnListChangedCallback<ObservableList<Tweet>> {

        @Override
        public void onChanged(ObservableList<Tweet> sender) {
        }

        @Override
        public void onItemRangeChanged(ObservableList<Tweet> sender, int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(ObservableList<Tweet> sender, int positionStart, int itemCount) {
            // Covers both appending a load-more page at the end and prepending newer tweets at
            // position 0.
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(ObservableList<Tweet> sender, int fromPosition, int toPosition, int itemCount) {

        }

        @Override
        public void onItemRangeRemoved(ObservableList<Tweet> sender, int positionStart, int itemCount) {
            // When TwitterUtil drops the trailing null progress entry from 31 entries, this
            // removes one row at position 30.
            notifyItemRangeRemoved(positionStart, itemCount);
        }
    }

    private class TweetViewHolder extends RecyclerView.ViewHolder {

        private final RowTweetListBinding mBinding;

        TweetViewHolder(RowTweetListBinding mBinding) {
            super(mBinding.getRoot());
            this.mBinding = mBinding;
        }

        /**
         * Creates the shared ManageAds lazily. It fills the ad container only when the container
         * is empty or isAdStateChanged is set, so an existing ad stays put on rebinding. With no
         * ad state, the container is emptied and hidden.
         */
        private void showAds() {

            if (manageAds == null) {
                manageAds = new ManageAds(context);
            }

            if (adStateValueList != null && adStateValueList.size() > 0) {

                if (mBinding.adContainer.getChildCount() <= 0 || isAdStateChanged) {

                    manageAds.showAd(mBinding.adContainer, adStateValueList);
                    isAdStateChanged = false;
                }
            } else {
                mBinding.adContainer.removeAllViews();
                mBinding.adContainer.setVisibility(View.GONE);
            }
        }
    }

    private static class ProgressViewHolder extends RecyclerView.ViewHolder {

        private final RowProgressBinding mBinding;

        ProgressViewHolder(RowProgressBinding mBinding) {
            super(mBinding.getRoot());
            this.mBinding = mBinding;
        }
    }

    void setNumberOfAds(int numberOfAds) {
    }
}
