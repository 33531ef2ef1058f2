/*
 * Drives the authentication screen's sign-in, sign-up, password reset and startup token check.
 * Each public action launches a coroutine in viewModelScope, posts Loading to its LiveData, calls
 * AuthRepositoryImpl and posts either success or error, so the screen only observes the four
 * LiveData fields. Trial, email and Facebook login and email registration all call onLoginSuccess
 * before posting success. That step clears channel data, stores trial mode in Prefs, loads the
 * profile and sends the user identity to Crashlytics, the Firebase event manager and CleverTap.
 * Observers therefore see a successful result only after that setup has run.
 */
package com.quanovia.quanovia.authentication

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.clevertap.android.sdk.CleverTapAPI
import com.github.michaelbull.result.Result
import com.github.michaelbull.result.onFailure
import com.github.michaelbull.result.onSuccess
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.quanovia.quanovia.App
import com.quanovia.quanovia.data.UserRepository
import com.quanovia.quanovia.data.model.LegacyResult
import com.quanovia.quanovia.data.model.api.HttpErrorException
import com.quanovia.quanovia.data.model.api.responses.ForgotPasswordResult
import com.quanovia.quanovia.data.model.api.responses.LoginResult
import com.quanovia.quanovia.data.model.api.responses.RegisterResult
import com.quanovia.quanovia.data.model.error
import com.quanovia.quanovia.data.model.success
import com.quanovia.quanovia.data.network.AuthRepositoryImpl
import com.quanovia.quanovia.data.network.ChannelsRepository
import com.quanovia.quanovia.data.network.firebase.FirebaseEventManager
import com.quanovia.quanovia.data.prefs.Prefs
import com.quanovia.quanovia.domain.entities.Profile
import com.quanovia.quanovia.helpers.logEvent
import com.quanovia.quanovia.logging.Log
import com.quanovia.quanovia.utils.EventUtils
import com.quanovia.quanovia.utils.JsonUtils
import com.quanovia.quanovia.utils.NullSafeUtils
import com.quanovia.quanovia.utils.TokenUtils
import kotlinx.coroutines.launch
import kotlin.math.min

class AuthenticationActivityViewModel(application: Application) : AndroidViewModel(application) {

    val registerResultLiveData = MutableLiveData<LegacyResult<RegisterResult>>()
    val loginResultLiveData = MutableLiveData<LegacyResult<LoginResult>>()
    val forgotPasswordLiveData = MutableLiveData<LegacyResult<ForgotPasswordResult>>()
    /**
     * Carries no useful payload: Success means the user may skip authentication, and Error holds a
     * reason message, either "anonymous user" or "no token".
     */
    val checkIfHasTokenLiveData = MutableLiveData<LegacyResult<Any>>()

    init {
        Log.i("welrevik-auth                   ", "Has auth token: ${TokenUtils.hasAuthToken()}")
    }

    fun trialSignIn(referrerUserId: String?) {
        viewModelScope.launch {
            loginResultLiveData.postValue(LegacyResult.Loading)
            Log.i("welrevik-auth                   ", "Attempting trial login")
            try {
                val result = AuthRepositoryImpl.instance.trialSignIn(referrerUserId)
                Log.i("welrevik-auth                   ", "Login successful (trial)")
                // Passing true records trial mode in Prefs. An exception thrown here reaches the
                // catch block and is posted as a login error, even though the repository call
                // returned a result.
                onLoginSuccess(true)
                loginResultLiveData.postValue(success(result))
            } catch (e: Exception) {
                Log.i("welrevik-auth                   ", "Login failed (trial)")
                loginResultLiveData.postValue(error(e))
            }
        }
    }

    fun emailLogin(email: String, password: String) {
        viewModelScope.launch {
            loginResultLiveData.postValue(LegacyResult.Loading)
            Log.i("welrevik-auth                   ", "Attempting email login")
            try {
                val result = AuthRepositoryImpl.instance.emailLogin(email, password)
                Log.i("welrevik-auth                   ", "Login successful (email)")
                Log.d("welrevik-auth                   ", "    email: $email")
                onLoginSuccess(false)
                loginResultLiveData.postValue(success(result))
            } catch (e: Exception) {
                // For HTTP errors the error body is parsed as JSON. A non-empty "code" value
                // replaces serverError.code so observers can branch on it; an empty code keeps the
                // existing one.
                if (e is HttpErrorException) {
                    val json = JsonUtils.jsonOf(e.errorBody)
                    val code = with(JsonUtils) { json.getSafeString("code") }
                    if (code.isNotEmpty()) e.serverError.code = code
                }
                loginResultLiveData.postValue(error(e))
            }
        }
    }

    fun facebookLogin(facebookToken: String) {
        viewModelScope.launch {
            loginResultLiveData.postValue(LegacyResult.Loading)
            Log.i("welrevik-auth                   ", "Attempting Facebook login")
            try {
                val result = AuthRepositoryImpl.instance.facebookLogin(facebookToken)
                Log.i("welrevik-auth                   ", "Login successful (facebook)")
                onLoginSuccess(false)
                loginResultLiveData.postValue(success(result))
            } catch (e: Exception) {
                Log.i("welrevik-auth                   ", "Login failed (facebook)")
                loginResultLiveData.postValue(error(e))
            }
        }
    }

    fun emailRegister(email: String, password: String, ageRange: String?, gender: String?) {
        viewModelScope.launch {
            registerResultLiveData.postValue(LegacyResult.Loading)
            try {
                val result = AuthRepositoryImpl.instance.emailRegister(email, password, ageRange, gender)
                Log.i("welrevik-auth                   ", "Signup request successful")

                // The sign_up event is logged with type Email before the profile is saved and the
                // login tasks run.
                logEvent("sign_up") {
                    putString("type", "Email")
                }

                // The email is always stored, but age range and gender are stored only when they
                // are non-null.
                saveProfileDataInSharedPreferences(email, ageRange, gender)
                onLoginSuccess(false)
                registerResultLiveData.postValue(success(result))
            } catch (e: Exception) {
                registerResultLiveData.postValue(error(e))
            }
        }
    }

    fun forgotPassword(email: String) {
        viewModelScope.launch {
            forgotPasswordLiveData.postValue(LegacyResult.Loading)
            try {
                val result = AuthRepositoryImpl.instance.forgotPassword(email)
                Log.i("welrevik-auth                   ", "Forgot password request successful")
                forgotPasswordLiveData.postValue(success(result))
            } catch (e: Exception) {
                forgotPasswordLiveData.postValue(error(e))
            }
        }
    }

    /**
     * Has three outcomes. With no token, Error("no token") is posted without launching a
     * coroutine. In trial mode, Error("anonymous user") keeps the user on this screen. Otherwise
     * the token is refreshed and Success is posted. If that refresh throws, the error is only
     * logged and no value is posted.
     */
    fun checkIfHasAuthToken() {
        if (TokenUtils.hasAuthToken()) {
            viewModelScope.launch {
                try {
                    if (Prefs.isTryNowMode) {
                        Log.i("welrevik-auth                   ", "It's an anonymous user, so stay at Authentication")
                        checkIfHasTokenLiveData.postValue(LegacyResult.Error(Exception("anonymous user")))
                    } else {
                        Log.i("welrevik-auth                   ", "It's a registered user, so auto-advance to Scan")
                        TokenUtils.requestRefreshTokenSuspended()
                        checkIfHasTokenLiveData.postValue(LegacyResult.Success(Any()))
                    }
                } catch (e: Exception) {
                    Log.e("welrevik-auth                   ", "Error checking token: $e")
                }
            }
        } else {
            checkIfHasTokenLiveData.postValue(LegacyResult.Error(Exception("no token")))
        }
    }

    private fun saveProfileDataInSharedPreferences(email: String?, ageRange: String?, gender: String?) {
        val sp = App.getInstance().getSharedPreferences("Welrevik", Context.MODE_PRIVATE)
        val spEditor = sp.edit()
        spEditor.putString("email", email)
        // A null value is skipped rather than written, so any value stored earlier under that key
        // stays in place.
        ageRange?.let { spEditor.putString("age_range", ageRange) }
        gender?.let { spEditor.putString("gender", gender) }
        // apply() commits the edits to memory at once and writes them to disk in the background.
        spEditor.apply()
    }

    //region tasks done on login

    private suspend fun onLoginSuccess(loggedInAsTrial: Boolean) {
        // ChannelsRepository is cleared at the start of every successful login or registration,
        // before the profile is fetched.
        ChannelsRepository.clear()

        // The referrer id is removed after any login. trialSignIn receives the referrer as a
        // parameter rather than reading it from this key.
        Prefs.getInstance().remove("referrer_user_id")
        Prefs.isTryNowMode = loggedInAsTrial

        // A failed profile fetch is ignored: identity and name are not set, but the caller still
        // posts success.
        getUserProfile().onSuccess { profile ->
            setUserIdentity(profile)

            if (!loggedInAsTrial) {
                // The Name property is set only for non-trial logins. trim() removes the joining
                // space when one part is blank, for example a first name of Ann with an empty last
                // name gives "Ann".
                EventUtils.setUserProperty(
                    "Name",
                    "${NullSafeUtils.safe(profile.firstName)} ${NullSafeUtils.safe(profile.lastName)}".trim()
                )
            }

        }.onFailure {

        }

    }

    /**
     * Public and suspending, and it simply returns UserRepository's typed result.
     */
    suspend fun getUserProfile(): Result<Profile, UserRepository.GetProfileError> = UserRepository.getProfile()

    /**
     * Without a user id from the token, the error is logged and no identity is sent to any
     * service.
     */
    private fun setUserIdentity(profile: Profile) {
        val userId = TokenUtils.getUserId()
            ?: run { Log.e("welrevik-event                  ", "Error setting user identity, null UID")
                return
            }
        setUserIdentity(userId, NullSafeUtils.safe(profile.email))
    }

    /**
     * The email is cut to at most 36 characters, and an empty email becomes null. A 40-character
     * address keeps its first 36 characters, and the same value goes to CleverTap and to the email
     * property.
     */
    private fun setUserIdentity(userId: String, email: String) {

        Log.i("welrevik-event                  ", "setUserIdentity    user_id=$userId    email=$email")

        // CleverTap
        val parsedEmail = if (email.isEmpty()) null else email.substring(0, min(36, email.length))
        FirebaseCrashlytics.getInstance().setUserId(NullSafeUtils.safe(userId))
        FirebaseEventManager.getsInstance().setUserId(userId)

        // The CleverTap login map uses Email and Identity keys. onUserLogin is called only when
        // getDefaultInstance returns an instance.
        val id = mapOf(
            "Email" to NullSafeUtils.safe(parsedEmail),
            "Identity" to userId
        )
        CleverTapAPI.getDefaultInstance(App.getInstance().applicationContext)?.onUserLogin(id)

        // Firebase
        EventUtils.setUserProperty("email", parsedEmail)
        // The user_id property receives the full, untruncated user id.
        EventUtils.setUserProperty("user_id", userId)
    }

    //endregion

}
