/*
 * Lists channels from ServerAccess with a search box, and sends a tapped channel's name to the
 * server as a feedback request. newInstance stores the cause and request id as arguments, and
 * onCreate reads them back. The cause decides whether taps on supported channels do anything and
 * which analytics category events use. onAttach gets the tracker, onCreateView caches the search
 * and list views, and onViewCreated connects the adapter, filter and listeners. If a send fails, a
 * server-supplied notification is shown when one is present; otherwise an alert shows the parsed
 * error.
 */
package com.quanovia.quanovia.mainscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quanovia.quanovia.App;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.ServerAccess;
import com.quanovia.quanovia.data.model.api.CallError;
import com.quanovia.quanovia.data.model.api.Callback;
import com.quanovia.quanovia.data.model.api.HttpError;
import com.quanovia.quanovia.data.model.api.requests.FeedbackRequest;
import com.quanovia.quanovia.data.model.api.responses.Notification;
import com.quanovia.quanovia.data.model.api.responses.ServerError;
import com.quanovia.quanovia.data.model.api.responses.WelrevikResult;
import com.quanovia.quanovia.databinding.FragmentSupportedChannelsBinding;
import com.quanovia.quanovia.ui.fragment.base.BaseFragment;
import com.quanovia.quanovia.utils.DialogUtils;
import com.quanovia.quanovia.utils.EventUtils;
import com.quanovia.quanovia.utils.FirebaseCfg;
import com.quanovia.quanovia.utils.NotificationDialogBuilder;

import java.util.ArrayList;

import retrofit2.Response;

public class SupportChannelFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Only CAUSE_SUPPORTED_CHANNELS is compared anywhere in this class. Every other cause value
     * takes the non-supported path, both in onItemClick and in trackEvent.
     */
    public static final String CAUSE_WRONG_CHANNEL = "WrongChannel";
    public static final String CAUSE_SUPPORTED_CHANNELS = "SupportedChannels";
    public static final String CAUSE_UNSYNCED_CHANNEL = "UnSyncedChannel";
    /**
     * Default used in onCreate when no cause was given. It behaves like a wrong-channel cause.
     */
    private static final String CAUSE_UNKNOWN = "InvalidCause";
    private static final String CAUSE = "Cause";
    private static final String REQUEST_ID = "RequestId";
    private String mCause;
    private ChannelAdapter mAdapter;
    private FragmentSupportedChannelsBinding binding;
    private SearchView searchChannels;
    private ListView listChannels;

    private Tracker tracker;
    private String mRequestId;
    public static SupportChannelFragment newInstance(String cause, String requestId) {
        SupportChannelFragment fragment = new SupportChannelFragment();
        Bundle args = new Bundle();
        args.putString(CAUSE,cause);
        args.putString(REQUEST_ID,requestId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_supported_channels, container, false);
        binding = FragmentSupportedChannelsBinding.bind(view);
        binding.setFragment(this);

        searchChannels = binding.channelSearch;
        listChannels = binding.listChannels;
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
         super.onAttach(activity);
         // trackEvent sends nothing while this is null, so events before attach are dropped.
         tracker = ( (App) activity.getApplication() ).getTracker();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // bind the text
        TextView textviewSuppotredChannels = getActivity().findViewById(R.id.textview_suppotred_channels);
        textviewSuppotredChannels.setText(FirebaseCfg.getString("asset_supported_channels_text"));

        // The adapter gets its own ArrayList built from the ServerAccess list, so filtering works
        // on that copy.
        mAdapter = new ChannelAdapter(new ArrayList<>(ServerAccess.getInstance().getChannelList()));
        listChannels.setAdapter(mAdapter);

        listChannels.setOnItemClickListener(this);
        // Only the gain of focus is tracked; losing focus returns without an event.
        searchChannels.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    return;
                trackEvent("Search clicked", null);
            }
        });

        searchChannels.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering already happened as the text changed, so submitting only clears focus.
                // Returning true marks the query as handled.
                searchChannels.clearFocus();
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                mAdapter.getFilter().filter(newText);
                return true;
            }
        });
        EventUtils.logEvent("channel_screen");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getString returns the default when the key is absent or holds null. For
            // example, newInstance(null, null) gives mCause "InvalidCause" and mRequestId "".
            mCause = getArguments().getString(CAUSE, CAUSE_UNKNOWN);
            mRequestId = getArguments().getString(REQUEST_ID,"");
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Under cause "SupportedChannels", tapping a channel that does not request support returns
        // at once, while a request-support row still sends. Under "WrongChannel", either kind of
        // row sends.
        final boolean requestSupport = mAdapter.isRequestSupport(position);
        final String channelName = mAdapter.getItem(position);

        // If we did not request support, we should not do anything from the list of supported channels.
        if (!requestSupport && mCause.equals(CAUSE_SUPPORTED_CHANNELS)) {
            return;
        }


        if (requestSupport) {
            trackEvent("Request support clicked", channelName);
        } else {
            trackEvent("Supported clicked", channelName);
        }

        // Send request.
        FeedbackRequest request = new FeedbackRequest.Builder()
                .setText(channelName).build();
        // The call is queued asynchronously. success shows the configured confirmation text, and
        // failure falls back to an alert only when no server notification was shown.
        ServerAccess.getInstance().getApi().feedback(request).enqueue(new Callback<WelrevikResult>() {
            @Override
            public void success(WelrevikResult result, Response<WelrevikResult> response) {
                DialogUtils.alertDialogShow(getContext(),
                        FirebaseCfg.getString("asset_supported_channels_request_response_text"),
                        null);
            }

            @Override
            public void failure(CallError errorResponse) {
                if (!handleNotificationInError(errorResponse, null)) {
                    OnMessage(getString(R.string.supported_channel_update_fail), ServerAccess.parseError(errorResponse));
                }
            }
        });
    }

    /**
     * Returns true only when an HttpError carries a ServerError with a notification; that
     * notification is then displayed. Otherwise it runs the callback, if any, and returns false so
     * the caller shows its own message. onItemClick passes a null callback, so false there just
     * means nothing was shown yet.
     */
    public boolean handleNotificationInError(CallError errorResponse, Runnable callback) {
        ServerError errorObject = null;

        if (errorResponse instanceof HttpError) {
            errorObject = ((HttpError)errorResponse).getServerError();
        }

        if (errorObject != null && errorObject.notification != null) {
            handleNotificationAndMessage(errorObject.notification, null, callback);
            return true;
        } else {
            if (callback != null) {
                callback.run();
            }

            return false;
        }
    }

    /**
     * Without an activity no dialog can be built, but the callback still runs so the caller's flow
     * goes on. With an activity, the builder receives the callback instead.
     */
    public void handleNotificationAndMessage(Notification notification, String message, Runnable callback) {
        if (getActivity() != null) {
            NotificationDialogBuilder notificationDialogBuilder = new NotificationDialogBuilder(getActivity(), callback);
            notificationDialogBuilder.showNotificationOrMessage(notification, message);
        } else {
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * The title comes from a string resource and the subtitle from ServerAccess.parseError. The
     * message line is left out when the subtitle is null, and nothing is shown once the fragment
     * has no activity.
     */
    private void OnMessage(String title, String subTitle) {
        if (getActivity() == null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title);

        if (subTitle != null)
            builder.setMessage(subTitle);
        builder.setPositiveButton(FirebaseCfg.getString("asset_ok_text"), null)
                .setIcon(R.drawable.ic_launcher)
                .show();
    }

    private void trackEvent(String action, String label) {
        if (tracker == null)
            return;

        // For example, causes "WrongChannel", "UnSyncedChannel" and "InvalidCause" all give "Wrong
        // channel"; only "SupportedChannels" gives "Supported Channels".
        final String category = !mCause.equals(CAUSE_SUPPORTED_CHANNELS) ? "Wrong channel" : "Supported Channels";

        // The label is left off when it is null or empty, as in the search-focus event that passes
        // null.
        if (label != null && label.length() > 0) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        } else {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .build());
        }
    }

    @Override
    public String getScreenName() {
        // Screen name reported for this fragment, distinct from the "channel_screen" event logged
        // in onViewCreated.
        return "channels_screen";
    }
}
