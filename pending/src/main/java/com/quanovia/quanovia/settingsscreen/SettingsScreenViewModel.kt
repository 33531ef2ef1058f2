/*
 * Loads the user's profile from UserRepository in a coroutine and publishes each stage (loading,
 * then success or error) through one LiveData that the settings screen observes.
 */
package com.quanovia.quanovia.settingsscreen

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.quanovia.quanovia.data.UserRepository
import com.quanovia.quanovia.data.model.Result
import com.quanovia.quanovia.data.model.error
import com.quanovia.quanovia.data.model.loading
import com.quanovia.quanovia.data.model.success
import com.quanovia.quanovia.data.model.api.responses.ProfileResult

import kotlinx.coroutines.launch

import timber.log.Timber

class SettingsScreenViewModel : ViewModel() {
    val userProfileLiveData = MutableLiveData<Result<ProfileResult>>()

    fun loadUserProfile() {
        viewModelScope.launch {
            // Loading is posted before the repository call so observers can show progress while
            // the request runs.
            userProfileLiveData.postValue(loading())
            try {
                val result = UserRepository.getProfile()
                userProfileLiveData.postValue(success(result))
            } catch (e: Exception) {
                // Any exception is logged and delivered as an error result instead of escaping the
                // coroutine.
                Timber.e(e)
                userProfileLiveData.postValue(error(e))
            }

        }
    }
}
