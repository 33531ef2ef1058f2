/*
 * Declares the callbacks a login screen uses to request Facebook or email sign-up and sign-in or a
 * password reset, and to report an error.
 */
package com.quanovia.quanovia.loginfragments;

import java.util.Calendar;

interface LoginListener {

    void PerformFacebookRegister();

    void PerformFacebookLogin();

    void PerformEmailRegister(final String email, final String pass, final Calendar birthday);

    void PerformEmailLogin(final String email, final String pass);

    void PerformForgotPass(final String email);

    void OnError(String message);
}
