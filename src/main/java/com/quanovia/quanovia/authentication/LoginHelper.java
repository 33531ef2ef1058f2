package com.quanovia.quanovia.authentication;

import android.util.Patterns;
import android.widget.EditText;

import com.quanovia.quanovia.utils.FirebaseCfg;

/**
 * Checks of the login and register forms.
 */
public class LoginHelper {

    /**
     * True when the field holds an email address. Otherwise the field shows the invalid-email
     * error and takes the focus, and false is returned.
     */
    public static boolean CheckEmail(EditText emailField) {
        String email = emailField.getText().toString().trim();
        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return true;
        }
        emailField.setError(FirebaseCfg.getString("asset_login_invalid_email_text"));
        emailField.requestFocus();
        return false;
    }
}
