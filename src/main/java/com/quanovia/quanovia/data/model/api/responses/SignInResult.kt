/*
 * Sign-in response holding a nullable token and a nullable map of ChannelInfo keyed by string.
 */
package com.quanovia.quanovia.data.model.api.responses

import java.util.HashMap

data class SignInResult(
    var token: String? = null,
    var channels: HashMap<String, ChannelInfo>? = null
)
