/*
 * Stand-in for LiveChat's chat window (com.github.livechat:chat-window-android, never served by a
 * registry). LiveChat's servers can't be reached here, so the screen shows who would chat (licence,
 * group, visitor) and that the chat is unavailable; Back closes it.
 */
package com.livechatinc.inappchat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ChatWindowActivity extends Activity {
    public static final String KEY_LICENCE_NUMBER = "KEY_LICENCE_NUMBER";
    public static final String KEY_GROUP_ID = "KEY_GROUP_ID";
    public static final String KEY_VISITOR_NAME = "KEY_VISITOR_NAME";
    public static final String KEY_VISITOR_EMAIL = "KEY_VISITOR_EMAIL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setPadding(48, 48, 48, 48);
        text.setText("Live chat is unavailable\n"
                + "licence " + intent.getStringExtra(KEY_LICENCE_NUMBER)
                + ", group " + intent.getStringExtra(KEY_GROUP_ID) + "\n"
                + "visitor " + intent.getStringExtra(KEY_VISITOR_EMAIL));
        setContentView(text);
    }
}
