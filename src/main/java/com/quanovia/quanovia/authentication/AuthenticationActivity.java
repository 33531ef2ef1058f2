package com.quanovia.quanovia.authentication;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableField;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.data.model.LegacyResult;
import com.quanovia.quanovia.data.model.api.CallbackKt;
import com.quanovia.quanovia.data.model.api.HttpErrorException;
import com.quanovia.quanovia.data.prefs.Prefs;
import com.quanovia.quanovia.databinding.ActivityAuthenticationBinding;
import com.quanovia.quanovia.logging.Log;
import com.quanovia.quanovia.scaffold.BaseFragmentActivity;
import com.quanovia.quanovia.scan.ScanActivity;
import com.quanovia.quanovia.ui.fragment.base.BaseFragment;
import com.quanovia.quanovia.utils.EventUtils;
import com.quanovia.quanovia.utils.FirebaseCfg;
import com.quanovia.quanovia.utils.LangSettingsUtils;

import io.branch.referral.Branch;

/**
 * The launcher. It shows the splash until the remote config of the first run is ready, then the
 * welcome screen with log in, register and try now; a user with a stored token moves straight
 * on to scanning. The drawer and deep links open it on the login or register form through the
 * two extras.
 */
public class AuthenticationActivity extends BaseFragmentActivity
        implements AuthenticationFragment.WelcomeListener, LoginListener {

    public static final String EXTRA_IS_SHOULD_OPEN_LOGIN = "EXTRA_IS_SHOULD_OPEN_LOGIN";
    public static final String EXTRA_IS_SHOULD_OPEN_REGISTER = "EXTRA_IS_SHOULD_OPEN_REGISTER";

    /**
     * True while a sign-in or register request runs; the forms bind their buttons to it.
     */
    public static final ObservableField<Boolean> isLoggingIn = new ObservableField<>(false);

    private AuthenticationActivityViewModel viewModel;
    private ActivityAuthenticationBinding binding;
    private boolean isSplashShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLoggingIn.set(false);

        viewModel = new ViewModelProvider(this).get(AuthenticationActivityViewModel.class);
        viewModel.getLoginResultLiveData().observe(this, this::onSignInResult);
        viewModel.getRegisterResultLiveData().observe(this, this::onSignInResult);
        viewModel.getForgotPasswordLiveData().observe(this, this::onForgotPasswordResult);
        viewModel.getCheckIfHasTokenLiveData().observe(this, result -> {
            // Only a refreshed token of a registered user moves on; otherwise the user stays here.
            if (result instanceof LegacyResult.Success) nextActivity();
        });

        binding = DataBindingUtil.setContentView(this, R.layout.activity_authentication);
        binding.setActivity(this);

        if (savedInstanceState == null) {
            if (getIntent().getBooleanExtra(EXTRA_IS_SHOULD_OPEN_LOGIN, false)) {
                showFragment(new SignInFragment(), false);
            } else if (getIntent().getBooleanExtra(EXTRA_IS_SHOULD_OPEN_REGISTER, false)) {
                showFragment(new SignUpFragment(), false);
            } else {
                showFragment(new LoginSplashScreen(), false);
                isSplashShown = true;
            }
        } else {
            isSplashShown = getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginSplashScreen;
        }

        FirebaseCfg.firstRunInitializationResultLiveData.observe(this, result -> {
            if (!(result instanceof LegacyResult.Success)) return;
            if (isSplashShown) {
                isSplashShown = false;
                showFragment(new AuthenticationFragment(), false);
            }
            // Opened from the drawer to sign in with another account: the stored token is left alone.
            if (!isFromTrial()) viewModel.checkIfHasAuthToken();
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A link that installed or opened the app may name the user who referred it; try now
        // credits that user.
        Branch branch = Branch.getInstance();
        if (branch != null) {
            branch.initSession((params, error) -> {
                String referrer = params == null ? null : params.optString(Prefs.Keys.REFERRER_USER_ID, null);
                if (referrer != null && !referrer.isEmpty()) {
                    Prefs.getInstance().putString(Prefs.Keys.REFERRER_USER_ID, referrer);
                }
            }, getIntent().getData(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    private boolean isFromTrial() {
        return getIntent().getBooleanExtra(EXTRA_IS_SHOULD_OPEN_LOGIN, false)
                || getIntent().getBooleanExtra(EXTRA_IS_SHOULD_OPEN_REGISTER, false);
    }

    private void showFragment(Fragment fragment, boolean addToBackStack) {
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (addToBackStack) {
            transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left)
                    .addToBackStack(null);
        }
        transaction.replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    //region WelcomeListener

    @Override
    public void onLogin() {
        showFragment(new SignInFragment(), true);
    }

    @Override
    public void onRegister() {
        showFragment(new SignUpFragment(), true);
    }

    @Override
    public void onTrial() {
        viewModel.trialSignIn(Prefs.getInstance().getString(Prefs.Keys.REFERRER_USER_ID, null));
    }

    //endregion

    //region LoginListener

    @Override
    public void PerformEmailLogin(String email, String password) {
        viewModel.emailLogin(email, password);
    }

    @Override
    public void PerformEmailRegister(String email, String password, String ageRange, String gender) {
        viewModel.emailRegister(email, password, ageRange, gender);
    }

    @Override
    public void OnRegisterError(String errorCode) {
        showMessage(FirebaseCfg.getString("asset_server_error_title_text"), errorCode);
    }

    @Override
    public void PerformForgotPass(String email) {
        viewModel.forgotPassword(email);
    }

    @Override
    public void OnForgotPasswordError(String error) {
        showMessage(FirebaseCfg.getString("asset_server_error_title_text"), error);
    }

    @Override
    public void OnLoginError(String errorCode) {
        showMessage(FirebaseCfg.getString("asset_server_error_title_text"), errorCode);
    }

    //endregion

    private void onSignInResult(LegacyResult<?> result) {
        if (result instanceof LegacyResult.Loading) {
            isLoggingIn.set(true);
            showProgress(true);
        } else if (result instanceof LegacyResult.Success) {
            isLoggingIn.set(false);
            showProgress(false);
            LangSettingsUtils.setupDefaultLanguages(this);
            nextActivity();
        } else if (result instanceof LegacyResult.Error) {
            isLoggingIn.set(false);
            showProgress(false);
            Exception exception = ((LegacyResult.Error) result).getException();
            Log.INSTANCE.e("welrevik-auth                   ", "Sign in failed: " + exception);
            OnLoginError(errorText(exception));
        }
    }

    private void onForgotPasswordResult(LegacyResult<?> result) {
        if (result instanceof LegacyResult.Loading) {
            showProgress(true);
        } else if (result instanceof LegacyResult.Success) {
            showProgress(false);
            EventUtils.logEvent("forgot_password_response");
            showMessage(FirebaseCfg.getString("asset_login_password_reset_text"),
                    FirebaseCfg.getString("asset_login_password_reset_message_text"));
        } else if (result instanceof LegacyResult.Error) {
            showProgress(false);
            OnForgotPasswordError(errorText(((LegacyResult.Error) result).getException()));
        }
    }

    /** The remote-config text for the server's error code, or the generic failure text. */
    private String errorText(Exception exception) {
        if (exception instanceof HttpErrorException) {
            return CallbackKt.toHttpError(((HttpErrorException) exception).getServerError()).getMessage();
        }
        return FirebaseCfg.getString("asset_server_fail_text");
    }

    private void showProgress(boolean visible) {
        binding.progressSpinner.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void showMessage(String title, String message) {
        if (isFinishing()) return;
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_button_ok, null)
                .show();
    }

    private void nextActivity() {
        Intent intent = new Intent(this, ScanActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public String getScreenName() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        return fragment instanceof BaseFragment ? ((BaseFragment) fragment).getScreenName() : "";
    }
}
