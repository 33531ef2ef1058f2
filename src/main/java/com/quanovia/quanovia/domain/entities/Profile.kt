/*
 * Holds a user's profile; only email must be given, and the other fields default when omitted.
 */
package com.quanovia.quanovia.domain.entities

data class Profile(val email: String, val birthDate: String = "", val firstName: String = "", val lastName: String = "")
