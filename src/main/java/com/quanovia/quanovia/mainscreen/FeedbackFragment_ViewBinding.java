/*
 * Binds FeedbackFragment's feedback field, send label and progress bar, and wires the send click,
 * then clears them again in unbind. The constructor finds each view in the source by id and fails
 * if a view is missing or has the wrong type. Clicks on send go through a debouncing listener to
 * onSendClicked.
 */
package com.quanovia.quanovia.mainscreen;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanovia.quanovia.R;

public class FeedbackFragment_ViewBinding implements Unbinder {
    private FeedbackFragment target;

    /**
     * Kept so that unbind can remove the click listener.
     */
    private View sendView;

    public FeedbackFragment_ViewBinding(final FeedbackFragment target, View source) {
        this.target = target;

        target.mFeedback = Utils.findRequiredViewAsType(source, R.id.feedback_edit_text, "field 'mFeedback'", EditText.class);
        sendView = Utils.findRequiredView(source, R.id.send_text_view, "field 'mSend' and method 'onSendClicked'");
        target.mSend = Utils.castView(sendView, R.id.send_text_view, "field 'mSend'", TextView.class);
        sendView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSendClicked();
            }
        });
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        FeedbackFragment target = this.target;
        // A second unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mFeedback = null;
        target.mSend = null;
        target.mProgressBar = null;

        // Detaching the listener stops later clicks from reaching the unbound fragment.
        sendView.setOnClickListener(null);
        sendView = null;
    }
}
