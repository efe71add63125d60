package com.example.swiftprocessorv1

import android.content.Context

/** Keeps the signed-in user in SharedPreferences; a stored phone means the user is signed in. */
class SessionManager(context: Context) {

    private val prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)

    val firstName: String? get() = prefs.getString("first_name", null)
    val lastName: String? get() = prefs.getString("last_name", null)

    var phone: String?
        get() = prefs.getString("phone", null)
        set(value) = prefs.edit().putString("phone", value).apply()

    fun saveProfile(profile: UserProfile) {
        prefs.edit()
            .putString("first_name", profile.firstName)
            .putString("last_name", profile.lastName)
            .apply()
    }

    fun clear() = prefs.edit().clear().apply()
}
