/*
 * Runs the trial sign-in, email and Facebook login, email registration and password-reset flows,
 * and reports each one through LiveData. Each public action launches a coroutine in
 * viewModelScope, posts Loading, calls AuthRepositoryImpl, and on success runs onLoginSuccess
 * before it posts success; any exception is posted as an error result. onLoginSuccess clears the
 * stored referrer, sets the try-now flag, starts MessageManager and queues purchase registration
 * for users without premium. It then fetches the profile to set the analytics identity and the
 * store currency. The profile fetch and the currency update retry every 500 ms until they succeed,
 * so a success result waits for both.
 */
package com.quanovia.quanovia.loginfragments

import com.quanovia.quanovia.data.network.MessageManager
import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.work.BackoffPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import com.appsflyer.AppsFlyerLib
import com.quanovia.quanovia.App
import com.quanovia.quanovia.ServerAccess
import com.quanovia.quanovia.data.DataManager
import com.quanovia.quanovia.data.model.LegacyResult as Result
import com.quanovia.quanovia.data.model.error
import com.quanovia.quanovia.data.model.success
import com.quanovia.quanovia.data.model.api.responses.ProfileResult
import com.quanovia.quanovia.data.model.api.responses.ForgotPasswordResult
import com.quanovia.quanovia.data.model.api.suspendCall
import com.quanovia.quanovia.data.network.AuthRepositoryImpl
import com.quanovia.quanovia.data.network.firebase.FirebaseEventManager
import com.quanovia.quanovia.data.prefs.Prefs
import com.quanovia.quanovia.helpers.logEvent
import com.quanovia.quanovia.logging.WelrevikNonFatalException
import com.quanovia.quanovia.managers.UserCurrencyCodeUpdater
import com.quanovia.quanovia.utils.EventUtils
import com.quanovia.quanovia.utils.FirebaseCfg
import com.quanovia.quanovia.utils.FirebaseLimitationException
import com.quanovia.quanovia.utils.TokenUtils
import com.quanovia.quanovia.workmanager.RegisterPurchasesWorker
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The view model that takes care about the authentication data
 * */
class LoginActivityViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Shared by trial sign-in, both logins and email registration. Each attempt posts Loading
     * first, then either success with the repository result or error with the caught exception.
     */
    val registerResultLiveData = MutableLiveData<Result<Any>>()
    val forgotPasswordLiveData = MutableLiveData<Result<ForgotPasswordResult>>()
    /**
     * Only ever receives a Success that wraps a placeholder Any(). When the token check fails, the
     * failure is logged and nothing is posted, so observers see no error.
     */
    val checkIfHasTokenLiveData = MutableLiveData<Result<Any>>()

    /**
     * Passes the referrer id to the trial sign-in and runs onLoginSuccess in try-now mode, which
     * skips the Name user property.
     */
    fun trailSignIn(referrerUserId: String?) {
        viewModelScope.launch {
            registerResultLiveData.postValue(Result.Loading)
            try {
                val signInResult = AuthRepositoryImpl.instance.trialSignIn(referrerUserId)
                // Runs before success is posted, so observers hear of success only after the
                // profile and currency steps finish. An exception thrown here is posted as an
                // error even though the sign-in call returned.
                onLoginSuccess(true)
                registerResultLiveData.postValue(success(signInResult))
            } catch (exception: Exception) {
                registerResultLiveData.postValue(error(exception))
            }
        }
    }

    fun emailLogin(email: String, password: String) {
        viewModelScope.launch {
            registerResultLiveData.postValue(Result.Loading)
            try {
                val result = AuthRepositoryImpl.instance.emailLogin(email, password)
                onLoginSuccess(false)
                registerResultLiveData.postValue(success(result))
            } catch (exception: Exception) {
                registerResultLiveData.postValue(error(exception))
            }
        }
    }

    fun facebookLogin(facebookToken: String) {
        viewModelScope.launch {
            registerResultLiveData.postValue(Result.Loading)
            try {
                val result = AuthRepositoryImpl.instance.facebookLogin(facebookToken)
                onLoginSuccess(false)
                registerResultLiveData.postValue(success(result))
            } catch (exception: Exception) {
                registerResultLiveData.postValue(error(exception))
            }
        }
    }

    /**
     * Registers with the fields of the sign-up form: an age range and a gender in place of the
     * birth date of the earlier form.
     */
    fun emailRegister(email: String, password: String, ageRange: String?, gender: String?) {
        viewModelScope.launch {
            registerResultLiveData.postValue(Result.Loading)
            try {
                val registerResult =
                    AuthRepositoryImpl.instance.emailRegister(email, password, ageRange, gender)
                // Logged only after the repository call returns, so a failed registration emits no
                // sign_up event.
                logEvent("sign_up") {
                    putString("type", "Email")
                }
                // Stores the form fields locally before the shared post-login steps.
                saveProfileDataInSharedPreferences(email, ageRange, gender)
                onLoginSuccess(in_try_now_mode = false)
                registerResultLiveData.postValue(success(registerResult))
            } catch (exception: Exception) {
                registerResultLiveData.postValue(error(exception))
            }
        }
    }

    fun forgotPassword(email: String) {
        viewModelScope.launch {
            forgotPasswordLiveData.postValue(Result.Loading)
            try {
                val signInResult = AuthRepositoryImpl.instance.forgotPassword(email)
                forgotPasswordLiveData.postValue(success(signInResult))
            } catch (exception: Exception) {
                forgotPasswordLiveData.postValue(error(exception))
            }
        }
    }

    /**
     * Does nothing when no auth token is stored, so checkIfHasTokenLiveData is then never posted.
     * Otherwise it refreshes the token, starts messaging, reloads the profile and updates the
     * currency. It does not reset the referrer, identity or purchases as onLoginSuccess does.
     */
    fun checkIfHasAuthToken() {
        if (TokenUtils.hasAuthToken())
            viewModelScope.launch {
                try {
                    TokenUtils.requestRefreshTokenSuspended()
                    openWebSocketConnection()
                    val profile = getUserProfile()
                    updateUserStoreCurrency(profile.storeCurrencyCode)
                    checkIfHasTokenLiveData.postValue(Result.Success(Any()))
                } catch (tokenException: Exception) {
                    Timber.e(tokenException)
                }
            }
    }

    /**
     * A null age range or gender skips that key, so any value stored earlier stays in place.
     * apply() writes to disk asynchronously.
     */
    private fun saveProfileDataInSharedPreferences(email: String?, ageRange: String?, gender: String?) {
        val editor =
            App.getInstance().getSharedPreferences("Welrevik", Context.MODE_PRIVATE).edit()
        editor.putString("email", email)
        ageRange?.let { editor.putString("age_range", it) }
        gender?.let { editor.putString("gender", it) }
        editor.apply()
    }

    /**
     * The referrer id is removed so it is not sent again, and the try-now flag is stored before
     * the later steps run. The profile is fetched after messaging and purchase registration start,
     * because its values feed the identity and currency steps.
     */
    private suspend fun onLoginSuccess(in_try_now_mode: Boolean) {
        Prefs.getInstance().remove("referrer_user_id")
        Prefs.isTryNowMode = in_try_now_mode
        openWebSocketConnection()
        checkIfNeedToRegisterPurchasesAutomatically()
        val profileResult = getUserProfile()
        setUserIdentity(profileResult)
        //no need to set this property when logged in as trial
        if (!in_try_now_mode) {
            EventUtils.setUserProperty(
                "Name",
                profileResult.firstName + " " + profileResult.lastName,
                false,
                true
            )
        }
        updateUserStoreCurrency(profileResult.storeCurrencyCode)
    }

    //retries after a delay until the profile is fetched.
    private suspend fun getUserProfile(): ProfileResult {
        return try {
            ServerAccess.getInstance().api.getProfile().suspendCall()
        } catch (exception: Exception) {
            Timber.e(WelrevikNonFatalException(exception))
            delay(500)
            getUserProfile()
        }
    }

    //check if we need to update the active premium status.
    private fun checkIfNeedToRegisterPurchasesAutomatically() {
        // Users who already have premium need no work. Others get a one-time
        // RegisterPurchasesWorker job tagged register-purchases. If the worker asks to retry,
        // WorkManager spaces the retries with linear backoff starting at its minimum backoff
        // delay.
        if (TokenUtils.isUserHasPremium()) {
            Timber.d("User already has premium.")
            return
        } else {
            //register purchases in case the user already bought a premium subscription.
            val oneTimeRegisterPurchasesRequest =
                OneTimeWorkRequest.Builder(RegisterPurchasesWorker::class.java)
                    .setBackoffCriteria(
                        BackoffPolicy.LINEAR,
                        WorkRequest.MIN_BACKOFF_MILLIS,
                        TimeUnit.MILLISECONDS
                    )
                    .addTag("register-purchases")
                    .build()
            // Uses the application context held by the AndroidViewModel, so the queued job does
            // not depend on any activity.
            WorkManager.getInstance(getApplication()).enqueue(oneTimeRegisterPurchasesRequest)
        }
    }

    private fun openWebSocketConnection() {
        Timber.d("open WebSocket connection")
        MessageManager.getInstance().start()
    }


    /**
     * Update the user store currency, retrying after a delay on failure.
     *
     * @param currentUserCurrency the store currency code from the profile data.
     * */
    private suspend fun updateUserStoreCurrency(currentUserCurrency: String?) {
        // Uses the same retry pattern as getUserProfile. Each failure is logged as non-fatal, and
        // the update is tried again with the same code after 500 ms.
        try {
            val userCurrencyUpdater = UserCurrencyCodeUpdater(getApplication())
            userCurrencyUpdater.update(currentUserCurrency)
        } catch (exception: Exception) {
            Timber.e(WelrevikNonFatalException("Failed to update currency", exception))
            //retry after delay.
            delay(500)
            updateUserStoreCurrency(currentUserCurrency)
        }
    }

    /**
     * When TokenUtils gives no user id, the analytics identity is left unset and only a non-fatal
     * is logged. A missing profile email is passed as an empty string, which the overload treats
     * as no email.
     */
    private fun setUserIdentity(profile: ProfileResult) {
        val userIdentity = TokenUtils.getUserId()
        if (userIdentity == null) {
            Timber.e(WelrevikNonFatalException("TokenUtils returns null userId!!"))
        } else {
            setUserIdentity(userIdentity, profile.email ?: "")
        }
    }

    /**
     * Appsflyer and Firebase events identity
     *
     * @param userId The user identification ID.
     * @param userEmail The email of the registered user.
     * */
    private fun setUserIdentity(userId: String, userEmail: String) {
        //set email property
        if (userEmail.isNotEmpty()) {
            // The limit comes from remote config. With a limit of 36, for example, a 40-character
            // address is only logged and is not set as a user property.
            val maxLengthEmail = FirebaseCfg.getLong("config_analytics_value_limit").toInt()
            if (userEmail.length > maxLengthEmail) {
                Timber.e(FirebaseLimitationException(), "email: $userEmail")
            } else
                EventUtils.setUserProperty("email", userEmail)
        }
        //appflyer
        EventUtils.setUserProperty("Identity", userId, false, true)
        // The same user id goes to the event property, to Firebase and to AppsFlyer, so all three
        // report under one id.
        FirebaseEventManager.getsInstance().setUserId(userId)
        AppsFlyerLib.getInstance().setCustomerUserId(userId)
        // The expat flag is sent as the string true or false.
        EventUtils.setUserProperty("expat", TokenUtils.isExpatUser.toString(), true, true)
    }

}
