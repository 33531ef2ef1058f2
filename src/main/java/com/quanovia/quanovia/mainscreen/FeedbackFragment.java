/*
 * Feedback form that posts the typed text through WelrevikApi, adding a session id when one was
 * passed as an argument. While the request is pending, a progress bar replaces the send button.
 * The shared callback then shows either a thank-you label, which cannot be clicked, or a retry
 * label. A text watcher makes send usable again once the user types after a thank-you. Views and
 * the send click are bound with ButterKnife in onCreateView.
 */
package com.quanovia.quanovia.mainscreen;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.ServerAccess;
import com.quanovia.quanovia.data.model.api.CallError;
import com.quanovia.quanovia.data.model.api.Callback;
import com.quanovia.quanovia.data.model.api.requests.FeedbackRequest;
import com.quanovia.quanovia.data.model.api.responses.WelrevikResult;
import com.quanovia.quanovia.data.network.WelrevikApi;
import com.quanovia.quanovia.utils.FirebaseCfg;
import com.quanovia.quanovia.utils.KeyboardUtils;

import retrofit2.Response;

import timber.log.Timber;

public class FeedbackFragment extends Fragment {
    /**
     * Argument key that newInstance writes and onCreate reads.
     */
    private static final String SESSION_ID = "sessionId";
    private String mSessionId;
    /**
     * One callback, created in onCreate, is reused for every send.
     */
    private Callback<WelrevikResult> mFeedbackCallback;

    @BindView(R.id.feedback_edit_text)
    EditText mFeedback;

    @BindView(R.id.send_text_view)
    TextView mSend;

    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;

    /**
     * param1 is the session id; it may be null or empty, and then feedback is sent without one.
     */
    public static FeedbackFragment newInstance(String param1) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putString(SESSION_ID, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSessionId = getArguments().getString(SESSION_ID);
        }
        mFeedbackCallback = new FeedbackResponseListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Opens the keyboard on the feedback field as soon as the view exists.
        KeyboardUtils.showSoftInput(mFeedback);
        mFeedback.addTextChangedListener(new OnTextChangeListener());
    }

    @OnClick(R.id.send_text_view)
    void onSendClicked() {
        // Hiding the send view first stops a second tap while the request is in flight.
        showProgressBar();
        String feedbackText = mFeedback.getText().toString();

        WelrevikApi api = ServerAccess.getInstance().getApi();

        // The session id is added only when it is non-empty; otherwise the request carries just
        // the text.
        if (mSessionId != null && !mSessionId.isEmpty()) {
            api.feedback(new FeedbackRequest.Builder()
                    .setSessionId(mSessionId)
                    .setText(feedbackText)
                    .build())
                    .enqueue(mFeedbackCallback);
        } else {
            api.feedback(new FeedbackRequest.Builder()
                    .setText(feedbackText)
                    .build())
                    .enqueue(mFeedbackCallback);

        }

        KeyboardUtils.hideSoftInput(mFeedback);
    }

    private void showProgressBar() {
        mSend.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void showThanksMessages() {
        mProgressBar.setVisibility(View.GONE);
        mSend.setText(FirebaseCfg.getString("asset_feedback_thank_you_text"));
        // Send stays disabled until the user types again (see onTextChanged).
        mSend.setClickable(false);
        mSend.setVisibility(View.VISIBLE);
        // Clearing the field fires onTextChanged with length 0, so this does not re-enable send.
        mFeedback.setText("");
    }

    private void showFailureMessage() {
        mProgressBar.setVisibility(View.GONE);
        // The label stays clickable and the typed text is kept, so the user can tap again to
        // retry.
        mSend.setText("SEND AGAIN!!");
        mSend.setVisibility(View.VISIBLE);
    }

    private class FeedbackResponseListener extends Callback<WelrevikResult> {
        @Override
        public void success(WelrevikResult welrevikResult, Response response) {
            showThanksMessages();
        }

        @Override
        public void failure(CallError error) {
            showFailureMessage();
            Timber.e("Sending feedback failed! " + ServerAccess.parseError(error));
        }
    }

    private class OnTextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Resets only when the label still holds the thank-you text and the field is
            // non-empty, so typing after a successful send turns the label back into "SEND".
            if (mSend.getText().equals(FirebaseCfg.getString("asset_feedback_thank_you_text"))
                    && s.length() > 0) {
                mSend.setText("SEND");
                mSend.setClickable(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
