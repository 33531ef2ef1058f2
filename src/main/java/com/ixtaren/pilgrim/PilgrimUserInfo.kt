package com.ixtaren.pilgrim

/**
 * Facts about the user that the host app attaches to what the SDK sends; the user id is one of
 * them.
 */
class PilgrimUserInfo : HashMap<String, String>() {

    fun setUserId(userId: String) {
        put(USER_ID, userId)
    }

    fun getUserId(): String? = get(USER_ID)

    companion object {
        private const val USER_ID = "userId"
    }
}
