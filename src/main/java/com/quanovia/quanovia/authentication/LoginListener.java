package com.quanovia.quanovia.authentication;

/**
 * This is the interface callback to be invoked when the user performs a login request using an
 * email account.
 */

public interface LoginListener {

    /**
     * Called when the user performs an email login attempt.
     */
    void PerformEmailLogin(String email, String password);

    /**
     * Called when the user performs an email registration attempt.
     */
    void PerformEmailRegister(String email, String password, String ageRange, String gender);

    /**
     * Called if an error occurs in the register form
     */
    void OnRegisterError(String errorCode);

    /**
     * Receives the email exactly as typed; the caller has already checked its format.
     */
    void PerformForgotPass(String email);

    /**
     * Called if the forgot-password request fails.
     */
    void OnForgotPasswordError(String error);

    /**
     * Called if an error occurs in the sign in form
     */
    void OnLoginError(String errorCode);

    /**
     * Whether the host signs in with Facebook; the sign-in form shows the Facebook button only
     * then (the earlier login screen does).
     */
    default boolean isFacebookLoginOffered() {
        return false;
    }

    /**
     * Called when the user asks to sign in with Facebook.
     */
    default void PerformFacebookLogin() {
    }

}
