package com.quanovia.quanovia.databinding;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.quanovia.quanovia.R;

/**
 * Binding adapters of the app's layouts.
 */
public class BindingConfig {

    /**
     * Two-way binding of an EditText to a BindableString: the field shows the value, and what the
     * user types is written back into it. The watcher is added once per field and follows the
     * string that was bound last.
     */
    public static void bindEditText(EditText view, BindableString bindableString) {
        view.setTag(R.id.bound_observable, bindableString);
        if (view.getTag(R.id.text_watcher) == null) {
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Object bound = view.getTag(R.id.bound_observable);
                    if (bound instanceof BindableString) {
                        ((BindableString) bound).set(s.toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            view.setTag(R.id.text_watcher, watcher);
            view.addTextChangedListener(watcher);
        }
        String newValue = convertBindableToString(bindableString);
        if (!view.getText().toString().equals(newValue)) {
            view.setText(newValue);
        }
    }

    public static String convertBindableToString(BindableString bindableString) {
        return bindableString == null ? "" : bindableString.get();
    }
}
