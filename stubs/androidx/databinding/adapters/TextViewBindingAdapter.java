/*
 * Stand-in for the data-binding adapters library (not served by any registry).
 */
package androidx.databinding.adapters;

import android.widget.TextView;

public class TextViewBindingAdapter {
    /** Leaves the view alone when it already shows the same text, so the cursor is kept. */
    public static void setText(TextView view, CharSequence text) {
        CharSequence old = view.getText();
        if (text == old || (text == null && old.length() == 0)) return;
        if (text != null && old != null && text.toString().equals(old.toString())
                && !(text instanceof android.text.Spanned)) return;
        view.setText(text);
    }
}
