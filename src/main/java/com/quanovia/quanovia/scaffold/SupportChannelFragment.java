/*
 * Shows the searchable channel list from ChannelAdapter over the cached channels from
 * ChannelsRepository, filtering it as the search text changes. Tapping a row sends the row's text
 * as feedback through the server API, except when the cause is CAUSE_SUPPORTED_CHANNELS and the
 * row is not the leading request row. A successful send shows a confirmation dialog. A failure
 * shows the server's notification when the error carries one, or else an alert with the parsed
 * error text.
 */
package com.quanovia.quanovia.scaffold;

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

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.ServerAccess;
import com.quanovia.quanovia.data.model.api.CallError;
import com.quanovia.quanovia.data.model.api.Callback;
import com.quanovia.quanovia.data.model.api.HttpError;
import com.quanovia.quanovia.data.model.api.requests.FeedbackRequest;
import com.quanovia.quanovia.data.model.api.responses.Notification;
import com.quanovia.quanovia.data.model.api.responses.ServerError;
import com.quanovia.quanovia.data.model.api.responses.WelrevikResult;
import com.quanovia.quanovia.data.network.ChannelsRepository;
import com.quanovia.quanovia.databinding.FragmentSupportedChannelsBinding;
import com.quanovia.quanovia.ui.fragment.base.BaseFragment;
import com.quanovia.quanovia.utils.DialogUtil;
import com.quanovia.quanovia.utils.EventUtils;
import com.quanovia.quanovia.utils.FirebaseCfg;
import com.quanovia.quanovia.utils.NotificationDialogBuilder;

import retrofit2.Response;

public class SupportChannelFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final String CAUSE = "Cause";
    /**
     * Default cause when no cause argument was set; it never equals CAUSE_SUPPORTED_CHANNELS, so
     * every row tap then sends feedback.
     */
    private static final String CAUSE_UNKNOWN = "InvalidCause";
    private static final String REQUEST_ID = "RequestId";

    /**
     * With this cause the screen only lists channels: taps on known channel rows are ignored, and
     * only the leading request row sends feedback.
     */
    public static final String CAUSE_SUPPORTED_CHANNELS = "SupportedChannels";

    private String mCause;
    private String mRequestId;

    private ChannelAdapter mAdapter;
    private SearchView searchChannels;
    private ListView listChannels;

    private FragmentSupportedChannelsBinding binding;

    public SupportChannelFragment() {
    }

    public static SupportChannelFragment newInstance(String cause, String requestId) {
        SupportChannelFragment fragment = new SupportChannelFragment();
        Bundle fragmentArguments = new Bundle();
        fragmentArguments.putString(CAUSE, cause);
        fragmentArguments.putString(REQUEST_ID, requestId);
        fragment.setArguments(fragmentArguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_supported_channels, container, false);

        binding = FragmentSupportedChannelsBinding.bind(rootView);

        binding.setFragment(this);

        searchChannels = binding.channelSearch;
        searchChannels.setQueryHint(FirebaseCfg.getString("asset_generic_search_text"));

        listChannels = binding.listChannels;

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Activity parentActivity = getActivity();
        if (parentActivity != null) {
            // The description text view is looked up in the activity's layout, not in this
            // fragment's view.
            TextView description = parentActivity.findViewById(R.id.textview_suppotred_channels);
            description.setText(FirebaseCfg.getString("asset_supported_channels_text"));
        }

        // The adapter gets the list the cache returns at this moment; a null list leaves the
        // adapter with no rows.
        mAdapter = new ChannelAdapter(ChannelsRepository.INSTANCE.getCachedChannels());
        listChannels.setAdapter(mAdapter);
        listChannels.setOnItemClickListener(this);
        searchChannels.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only clears focus, since filtering already happened on each text
                // change.
                searchChannels.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke restarts the adapter's filter; results arrive later through
                // publishResults.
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
            mCause = getArguments().getString(CAUSE, CAUSE_UNKNOWN);
            mRequestId = getArguments().getString(REQUEST_ID, "");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // request is true only for row 0 while the query matches no known channel name.
        boolean request = mAdapter.isRequestSupport(position);
        String channel = mAdapter.getItem(position);
        if (!request && mCause.equals(CAUSE_SUPPORTED_CHANNELS)) {
            return;
        }

        // The failure text is read now, while the fragment is attached, because the callback may
        // run after it is detached.
        final String supportedChannelUpdateFailString = getString(R.string.supported_channel_update_fail);

        final Callback<WelrevikResult> cbFeedback = new Callback<WelrevikResult>() {

            @Override
            public void success(WelrevikResult welrevikResult, Response<WelrevikResult> response) {
                DialogUtil.showAlertDialog(getContext(),
                        FirebaseCfg.getString("asset_supported_channels_request_response_text"),
                        null);
            }

            @Override
            public void failure(CallError error) {
                // A server notification replaces the generic alert; null means there is nothing
                // extra to run when no notification is found.
                if (handleNotificationInError(error, null))
                    return;

                OnMessage(supportedChannelUpdateFailString, ServerAccess.parseError(error));
            }
        };

        // The feedback body is just the row text: the raw query for a request row, or a channel
        // name otherwise.
        final FeedbackRequest setChannelRequest = new FeedbackRequest.Builder().setText(channel).build();
        ServerAccess.getInstance().getApi().feedback(setChannelRequest).enqueue(cbFeedback);

    }

    /**
     * Returns silently when detached, so a late callback shows nothing; a null message leaves only
     * the title.
     */
    private void OnMessage(String title, final String message) {
        if (getActivity() == null) return;

        final AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity())
                .setTitle(title);

        if (message != null)
            builder1.setMessage(message);

        builder1
                .setPositiveButton(FirebaseCfg.getString("asset_ok_text"), null)
                .setIcon(R.drawable.ic_launcher)
                .show();
    }

    /**
     * Returns true when the error is an HttpError whose server error holds a notification, after
     * handing that notification to handleNotificationAndMessage. Otherwise it runs ignoreHandle,
     * if given, and returns false so the caller can show its own message.
     */
    public boolean handleNotificationInError(CallError error, Runnable ignoreHandle) {
        ServerError serverError = null;
        if (error instanceof HttpError) {
            HttpError httpError = (HttpError) error;
            serverError = httpError.getServerError();
        }

        if (serverError != null && serverError.notification != null) {
            handleNotificationAndMessage(serverError.notification, null, ignoreHandle);
            return true;
        } else {
            if (ignoreHandle != null)
                ignoreHandle.run();
            return false;
        }
    }

    public void handleNotificationAndMessage(Notification notification, String message, Runnable ignoreHandle) {

        // Without an activity no dialog can be built, so ignoreHandle runs directly in its place.
        if (getActivity() != null) {

            NotificationDialogBuilder builder = new NotificationDialogBuilder(getActivity(), ignoreHandle);
            builder.showNotificationOrMessage(notification, message);
        } else {

            if (ignoreHandle != null) {
                ignoreHandle.run();
            }
        }
    }

    @Override
    public String getScreenName() {
        return "channels_screen";
    }
}
